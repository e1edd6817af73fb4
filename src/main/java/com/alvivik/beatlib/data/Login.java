package com.alvivik.beatlib.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The credentials kept in the shared preferences, and the session token the server gave for them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Login {

    private String email;
    private String password;
    private String token;

    public Login() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
