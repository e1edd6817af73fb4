package com.alvivik.beatlib.server;

import android.os.Handler;
import android.os.Looper;

import com.alvivik.beatlib.utils.Utilities;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.Executor;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * The shared Retrofit instance for the app's server at Utilities.getUrl(). Bodies are converted
 * with Jackson, unknown JSON properties are ignored, cookies are kept in the shared Server cookie
 * manager, and callbacks run on the main thread.
 */
public class NetworkingInstance {
    private static Retrofit retrofit;

    /**
     * Builds the instance on first use. It needs no Context, so it may be called from field
     * initialisers.
     */
    public static synchronized Retrofit getNetworkInstance() {
        if (retrofit == null) {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            OkHttpClient client = new OkHttpClient.Builder()
                    .cookieJar(new JavaNetCookieJar(Server.getInstance().getCookieManager()))
                    .build();

            final Handler mainHandler = new Handler(Looper.getMainLooper());
            Executor mainThreadExecutor = new Executor() {
                @Override
                public void execute(Runnable command) {
                    mainHandler.post(command);
                }
            };

            retrofit = new Retrofit.Builder()
                    .baseUrl(Utilities.getUrl())
                    .client(client)
                    .addConverterFactory(JacksonConverterFactory.create(mapper))
                    .callbackExecutor(mainThreadExecutor)
                    .build();
        }
        return retrofit;
    }
}
