package com.alvivik.beatlib.server;

import android.os.Handler;
import android.os.Looper;

import com.alvivik.beatlib.utils.Utilities;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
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
                    .cookieJar(new CookieManagerJar(Server.getInstance().getCookieManager()))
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

    /**
     * OkHttp cookie jar over a java.net.CookieManager (okhttp-urlconnection's JavaNetCookieJar is
     * not on the class path). Received cookies go through the manager, so its policy applies;
     * requests carry the stored cookies whose domain, path and secure flag match the URL.
     */
    private static class CookieManagerJar implements CookieJar {
        private final CookieManager cookieManager;

        CookieManagerJar(CookieManager cookieManager) {
            this.cookieManager = cookieManager;
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            List<String> setCookies = new ArrayList<>();
            for (Cookie cookie : cookies) {
                setCookies.add(cookie.toString());
            }
            try {
                cookieManager.put(url.uri(), Collections.singletonMap("Set-Cookie", setCookies));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            // The store matches the domain and drops expired cookies.
            for (HttpCookie httpCookie : cookieManager.getCookieStore().get(url.uri())) {
                if (httpCookie.getSecure() && !url.isHttps()) {
                    continue;
                }
                String path = httpCookie.getPath();
                if (path != null && !url.encodedPath().startsWith(path)) {
                    continue;
                }
                Cookie cookie = Cookie.parse(url, httpCookie.getName() + "=" + httpCookie.getValue());
                if (cookie != null) {
                    result.add(cookie);
                }
            }
            return result;
        }
    }
}
