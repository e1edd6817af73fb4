package com.alvivik.testing;

import android.os.Looper;

import com.alvivik.beatlib.server.ErrorMonitor;
import com.alvivik.beatlib.server.NetworkingInstance;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/** The library's calls as the models see them: an ErrorMonitor that records, the network down, calls settled. */
public final class Net {

    private Net() {
    }

    /** Records each ErrorMonitor call as "unauthorized|server|connection code message". */
    public static final class Monitor implements ErrorMonitor {
        public final List<String> calls = new ArrayList<>();

        @Override public void onUnauthorized(int code, String message) { calls.add("unauthorized " + code + " " + message); }
        @Override public void onServerError(int code, String message) { calls.add("server " + code + " " + message); }
        @Override public void onConnectionFailure(int code, String message) { calls.add("connection " + code); }
    }

    /** Runs calls with every HTTPS connection sent to a closed port (a dead proxy), and waits until they are done. */
    public static void offline(Runnable calls) {
        client().connectionPool().evictAll();
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", "1");
        try {
            calls.run();
            settle();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** Waits until the library's Retrofit calls are all answered and their callbacks have run. */
    public static void settle() {
        Dispatcher d = client().dispatcher();
        Await.until("the server calls", () -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static OkHttpClient client() {
        return (OkHttpClient) NetworkingInstance.getNetworkInstance().callFactory();
    }
}
