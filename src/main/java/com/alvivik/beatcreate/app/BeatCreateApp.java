/*
 * Keeps the application context in a static field set in onCreate and uses it to save and load the
 * signed-in Login and User as JSON strings, through Jackson, under the "login" and "user" keys of
 * the private "BeatCreate" preferences. getCurrentUserId and getCurrentUserType read the stored
 * User and fall back to -1 and Constants.USER_USER when none can be parsed. Every static helper
 * reaches the preferences through getAppContext, so onCreate must have run first.
 */
package com.alvivik.beatcreate.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alvivik.beatlib.data.Login;
import com.alvivik.beatlib.data.User;
import com.alvivik.beatlib.utils.Constants;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class BeatCreateApp extends Application
{
	/**
	 * Null until onCreate runs; set once there for the whole process.
	 */
	private static Context context;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		BeatCreateApp.context = getApplicationContext();	
	}	
	
	public static Context getAppContext() 
	{
	    return BeatCreateApp.context;
	}
	
	public static Login readLoginFromSharedPref()
	{
		Login returnedLogin = null;
		
		try
		{
			SharedPreferences pref =
				    getAppContext().getSharedPreferences("BeatCreate", Context.MODE_PRIVATE); // 0 - for private mode
			
			// With no stored login the empty default fails to parse, so the method returns null.
			String loginInJson = pref.getString("login", "");
		
			ObjectMapper mapper = new ObjectMapper(); 		
			
			try 
			{
				returnedLogin = mapper.readValue(loginInJson, Login.class);
			} 
			catch (IOException e)
			{
				// A missing or unreadable stored login is treated as no login
			}
		}
		catch (NullPointerException e)
		{
			System.out.println("Something is null!");
			System.out.println("Context = " + getAppContext());
			if (getAppContext() != null)
				System.out.println("Shared Prefs = " + getAppContext().getSharedPreferences("BeatCreate", Context.MODE_PRIVATE));
		}
		
		return returnedLogin;
	}	
	
	public static void writeLoginToSharedPref(Login login)
	{	
		ObjectMapper mapper = new ObjectMapper(); 		
		String json = null;
		
		try 
		{
			// If serialization fails, json stays null and the put below still runs with null.
			json = mapper.writeValueAsString(login);
		} 
		catch (JsonProcessingException e) 
		{
			e.printStackTrace();
		}
	    
	    SharedPreferences pref =
	    		BeatCreateApp.getAppContext().getSharedPreferences("BeatCreate", Context.MODE_PRIVATE); // 0 - for private mode
	    
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putString("login", json); // Storing string
	    // commit writes synchronously, so a read straight after this call sees the new value.
	    editor.commit(); 
	}
	
	public static int getCurrentUserId()
	{
		// Stays -1 when no user is stored or the stored JSON cannot be parsed.
		int userId = -1;
		
		User currentUser = readUserFromSharedPref();
		if (currentUser != null)
			userId = currentUser.getUserId();
		
		return userId;
	}
	
	public static int getCurrentUserType()
	{
		int userType = Constants.USER_USER; // Default when no user is stored
		
		User currentUser = readUserFromSharedPref();
		if (currentUser != null)
			userType = currentUser.getUserType();
		
		return userType;
	}
	
	public static User readUserFromSharedPref()
	{
		SharedPreferences pref =
			    getAppContext().getSharedPreferences("BeatCreate", Context.MODE_PRIVATE); // 0 - for private mode
		
		String userInJson = pref.getString("user", "");
		System.out.println(userInJson);
	
		ObjectMapper mapper = new ObjectMapper(); 		
		User user = null;
		
		try 
		{
			// An absent key yields the empty default, which throws here and leaves user null.
			user = mapper.readValue(userInJson, User.class);
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return user;
	}	
	
	public static void writeUserToSharedPref(User user)
	{	
		ObjectMapper mapper = new ObjectMapper(); 		
		String json = null;
		
		try 
		{
			json = mapper.writeValueAsString(user);
		} 
		catch (JsonProcessingException e) 
		{
			e.printStackTrace();
		}
	    
	    SharedPreferences pref =
	    		BeatCreateApp.getAppContext().getSharedPreferences("BeatCreate", Context.MODE_PRIVATE); // 0 - for private mode
	    
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putString("user", json); // Storing string
	    editor.commit(); 
	}	
}
