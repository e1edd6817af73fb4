/*
 * Sends JSON POST requests over HTTPS to the base address from Utilities.getUrl() plus a method
 * name, and hands the reply body to a ServerHandler. Each public start method builds one of three
 * AsyncTask subclasses. They differ only in the body they send (a Jackson-serialized DbCriteria, a
 * ready-made JSON string, or a serialized AndroidSession) and in whether stored cookies go with
 * it. The request runs in doInBackground off the main thread; onPostExecute then calls
 * serverResponseData with the body, or serverFetchFailed or serverUpdateFailed with a message. The
 * handler and the last started task are shared by every task of one BaseConn.
 */
package com.alvivik.beatlib.server;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.subscription.AndroidSession;
import com.alvivik.beatlib.listeners.server.ServerHandler;
import com.alvivik.beatlib.utils.Utilities;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class BaseConn   {
    /**
     * Holds only the most recently started task. Starting another overwrites the reference without
     * cancelling the earlier one, so cancelCurrentTask reaches only the latest.
     */
    private AsyncTask<Void, Void, Boolean> currentRunningTask;
    /**
     * Receives every task's result. Set it before starting a task: the success branches skip
     * delivery when it is null, but the failure branches call it unconditionally.
     */
    private ServerHandler mServerHandler = null;



    public BaseConn() {
    }







    /**
     * Posts dbCriteria as JSON to the RestMethod path with stored cookies attached. The body of a
     * 200 reply goes to serverResponseData, and failures go to serverFetchFailed.
     */
    public void FetchData(DbCriteria dbCriteria, String  RestMethod)   {
        currentRunningTask = new FetchNetworkTask(dbCriteria, RestMethod);
        currentRunningTask.execute((Void) null);
    }

    /**
     * Posts dataAsJson unchanged, with stored cookies attached. Failures are reported through
     * serverUpdateFailed rather than serverFetchFailed.
     */
    public void UpdateData(String dataAsJson, String RestMethod)   {
        currentRunningTask = new UpdateNetworkTask(dataAsJson, RestMethod);
        currentRunningTask.execute((Void)null);
    }

    /**
     * Posts the session as JSON without cookies. Failures go to serverFetchFailed, as they do for
     * a fetch.
     */
    public void VerifySubscription(AndroidSession androidSession,String RestMethod)   {
        currentRunningTask = new VerifyNetworkTask(androidSession, RestMethod);
        currentRunningTask.execute((Void)null);
    }

    /**
     * Requires that one of the start methods has run first, since currentRunningTask is null until
     * then.
     */
    public void cancelCurrentTask( )   {
        currentRunningTask.cancel(true);
    }


    /**
     * Replaces the handler even for tasks already running, because tasks read mServerHandler only
     * when onPostExecute runs.
     */
    public void addDbHandler (ServerHandler valuesHandler) {
        mServerHandler=valuesHandler;
    }


    /**
     * Carries one session-verification request. mErrorMessage stays empty only after a 200 reply,
     * which is how onPostExecute tells success from a server-side failure.
     */
    public class VerifyNetworkTask extends AsyncTask<Void, Void,  Boolean  >   {
        private AndroidSession mSession ;
        private String mRestMethod = "";
        private String mErrorMessage = "";
        private String mResponseString = "";

        VerifyNetworkTask(AndroidSession session, String RestMethod)   {
            mSession = session;
            mRestMethod = RestMethod;

        }

        @Override
        protected Boolean doInBackground(Void... params)   {

            HttpsURLConnection httpsURLConnection = null ;

             try  {

                // The method name is appended after a slash, so base "B" and method "verify" give
                // "B/verify".
                URL url = new URL(Utilities.getUrl()+"/" + mRestMethod);
                httpsURLConnection = (HttpsURLConnection)url.openConnection();
                 // setDoOutput and every request property must be set before getOutputStream opens
                 // the connection; a request property set after that throws IllegalStateException.
                 httpsURLConnection.setDoOutput(true);
                 httpsURLConnection.setRequestMethod("POST");

                 httpsURLConnection.setRequestProperty("Accept", "application/json");

                 ObjectMapper mapper = new ObjectMapper();
                 // Jackson serializes the session's properties. A serialization error lands in the
                 // catch below and is reported only as the general error.
                 String json = mapper.writeValueAsString(mSession);

                 OutputStream os = httpsURLConnection.getOutputStream();
                 // getBytes uses the platform default charset, which is UTF-8 on Android.
                 os.write(json.getBytes());
                 os.flush();

                // Any other code, including another 2xx such as 201, is treated as a failure.
                if (httpsURLConnection.getResponseCode() == 200)  {
                    BufferedReader bufferedReader  = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                    String strLine ;
                    // Lines are joined without separators, so a reply of "{", "\"ok\":1" and "}"
                    // on three lines arrives as {"ok":1}.
                    while ((strLine = bufferedReader.readLine()) != null)
                    {
                        mResponseString = mResponseString + strLine;
                    }
                    mErrorMessage = "";

                }
                else  {
                     System.out.println(httpsURLConnection.getResponseCode());
                     System.out.println(httpsURLConnection.getResponseMessage());
                     System.out.println("Connection Failed");
                     mErrorMessage = httpsURLConnection.getResponseMessage();
                     // A null or empty reason phrase, as with a bare 404, becomes "HTTP 404", so
                     // the message is never empty and onPostExecute cannot mistake the reply for
                     // success.
                     if (TextUtils.isEmpty(mErrorMessage)) mErrorMessage = "HTTP " + httpsURLConnection.getResponseCode();
                }
                 httpsURLConnection.disconnect();
            }
            catch (Exception e)    {
               // Any exception, from a malformed URL to a dropped connection, returns false, which
               // onPostExecute reports as a fixed message with no detail.
               e.printStackTrace();
               if (httpsURLConnection != null) {
                   httpsURLConnection.disconnect();
               }
               return false;
            }



            return true;
        }

        /**
         * There are three outcomes. An exception gives a fixed message, a non-200 reply gives the
         * HTTP response message (or "HTTP " and the code when it has none), and otherwise the body
         * goes to serverResponseData. An IOException thrown by the handler is passed back to its
         * failure callback.
         */
        @Override
        protected void onPostExecute(final Boolean success )  {

            // AsyncTask runs this on the main thread after doInBackground, so every handler
            // callback happens there.
            if (success)  {

                if (mErrorMessage.length()==0 )  {
                    if (mServerHandler != null)   {
                        try   {

                            mServerHandler.serverResponseData(mResponseString);
                        }
                        catch (IOException ioe)   {
                            mServerHandler.serverFetchFailed(ioe.getMessage());
                        }
                    }
                }
                else  {
                    mServerHandler.serverFetchFailed(mErrorMessage);
                }

            }
            else  {
                mServerHandler.serverFetchFailed("General Fetch Error");
            }
            mResponseString = "";
        }

        @Override
        protected void onCancelled() {
            // After cancel, AsyncTask calls this instead of onPostExecute, so a cancelled request
            // clears its buffer and reports nothing to the handler.
            mResponseString = "";
        }

    }




    /**
     * Follows the same flow as the verification task, but posts a caller-supplied JSON string and
     * attaches stored cookies.
     */
    public class UpdateNetworkTask extends AsyncTask<Void, Void,  Boolean  >   {
        private String mDataAsJson = "";
        private String mRestMethod = "";
        private String mErrorMessage = "";
        private String mResponseString = "";

        UpdateNetworkTask(String dataAsJson, String RestMethod)   {
            mRestMethod = RestMethod;
            mDataAsJson = dataAsJson;
       }

        @Override
        protected Boolean doInBackground(Void... params)   {

            HttpsURLConnection httpsURLConnection = null ;

            try  {

                URL url = new URL(Utilities.getUrl()+"/" + mRestMethod);
                httpsURLConnection = (HttpsURLConnection)url.openConnection();
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestMethod("POST");

                httpsURLConnection.setRequestProperty("Accept", "application/json");

                // Cookies come from the cookie manager reached through Server.getInstance(). When
                // it holds any, their string forms are joined with ";" into one Cookie header;
                // with none, the header is left out.
                CookieStore cookieStore = Server.getInstance().getCookieManager().getCookieStore() ;
                List<HttpCookie> cookies = cookieStore.getCookies();
                if (cookies.size()>0) {
                    httpsURLConnection.setRequestProperty("Cookie",
                            TextUtils.join(";", Server.getInstance().getCookieManager().getCookieStore().getCookies()));
                }

                OutputStream os = httpsURLConnection.getOutputStream();
                os.write(mDataAsJson.getBytes());
                os.flush();

                if (httpsURLConnection.getResponseCode() == 200)  {
                    BufferedReader bufferedReader  = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                    String strLine ;
                    while ((strLine = bufferedReader.readLine()) != null)
                    {
                        mResponseString = mResponseString + strLine;
                        // Prints the whole accumulated body after each line, so a three-line reply
                        // is printed three times, longer each time.
                        System.out.println(mResponseString);
                    }
                    mErrorMessage = "";

                }
                else  {
                    System.out.println(httpsURLConnection.getResponseCode());
                    System.out.println(httpsURLConnection.getResponseMessage());
                    System.out.println("Connection Failed");
                    mErrorMessage = httpsURLConnection.getResponseMessage();
                    // Gives the same non-empty fallback as the verification task, for example
                    // "HTTP 500" when the reason phrase is missing.
                    if (TextUtils.isEmpty(mErrorMessage)) mErrorMessage = "HTTP " + httpsURLConnection.getResponseCode();
                }

                httpsURLConnection.disconnect();
            }
            catch (Exception e)    {
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
                e.printStackTrace();
                return false;
            }



            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success )  {

            if (success)  {

                // An empty message means the 200 branch ran; a non-empty one carries the HTTP
                // failure text.
                if (mErrorMessage.length()==0 )  {
                    if (mServerHandler != null)   {
                        try   {

                            mServerHandler.serverResponseData(mResponseString);
                        }
                        catch (IOException ioe)   {
                            mServerHandler.serverUpdateFailed(ioe.getMessage());
                        }
                    }
                }
                else  {
                    mServerHandler.serverUpdateFailed(mErrorMessage);
                }

            }
            else  {
                // Reached only when doInBackground caught an exception.
                mServerHandler.serverUpdateFailed("General Update error");
            }
            mResponseString = "";
        }

        @Override
        protected void onCancelled() {
            mResponseString = "";
        }

    }




    /**
     * Follows the same flow as the update task, but Jackson serializes the DbCriteria for the
     * body.
     */
    public class FetchNetworkTask extends AsyncTask<Void, Void, Boolean>  {

        private DbCriteria mDbCriteria;
        private String mResponseString = "";
        private String mRestMethod="";
        private String mErrorMessage = "";

        FetchNetworkTask(DbCriteria dbCriteria, String RestMethod)   {

            mDbCriteria = dbCriteria;
            mRestMethod = RestMethod;

        }

        @Override
        protected Boolean doInBackground(Void... params)   {

            HttpsURLConnection httpsURLConnection = null;

            try  {
                URL url = new URL(Utilities.getUrl()+ "/"  + mRestMethod);

                httpsURLConnection = (HttpsURLConnection)url.openConnection();

                // Here the Cookie header is set before setDoOutput. The order among these settings
                // does not matter, as long as all of them come before getOutputStream.
                CookieStore cookieStore = Server.getInstance().getCookieManager().getCookieStore() ;
                List<HttpCookie> cookies = cookieStore.getCookies();
                if (cookies.size()>0) {
                    httpsURLConnection.setRequestProperty("Cookie",
                            TextUtils.join(";", Server.getInstance().getCookieManager().getCookieStore().getCookies()));
                }


                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Accept", "application/json");

                ObjectMapper mapper = new ObjectMapper();
                String json = mapper.writeValueAsString(mDbCriteria);

                OutputStream os = httpsURLConnection.getOutputStream();
                os.write(json.getBytes());
                os.flush();

                // A 200 reply fills mResponseString. Any other code leaves it empty and sets
                // mErrorMessage instead.
                if (httpsURLConnection.getResponseCode() == 200)  {
                    BufferedReader bufferedReader  = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                    String strLine ;
                    while ((strLine = bufferedReader.readLine()) != null)   {
                        mResponseString = mResponseString + strLine;
                    }

                    mErrorMessage = "";
                }
                else  {
                     System.out.println(httpsURLConnection.getResponseCode());
                     System.out.println(httpsURLConnection.getResponseMessage());
                     System.out.println("Connection Failed");
                     mErrorMessage = httpsURLConnection.getResponseMessage();
                     if (TextUtils.isEmpty(mErrorMessage)) mErrorMessage = "HTTP " + httpsURLConnection.getResponseCode();
                }

                httpsURLConnection.disconnect();
            }

            catch (Exception e)   {
               e.printStackTrace();

                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success )   {

            if (success)   {

                // A non-empty message is passed on as is, for example "Not Found" or "HTTP 404".
                if (mErrorMessage.length()==0 )   {
                    if (mServerHandler != null)    {
                        try    {
                            mServerHandler.serverResponseData(mResponseString);
                        }
                        catch (IOException ioe)    {
                            mServerHandler.serverFetchFailed(ioe.getMessage());
                        }
                    }
                }
                else   {
                    mServerHandler.serverFetchFailed(mErrorMessage);
                }
           }
            else    {
                // Reached only when doInBackground caught an exception, so the caller cannot tell
                // network errors from serialization errors.
                mServerHandler.serverFetchFailed("General Fetch Error");
            }
            mResponseString = "";
        }

        @Override
        protected void onCancelled()  {
            mResponseString = "";
        }

    }



}
