package com.alvivik.beatlib.server;

import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Process-wide holder of the session cookies. BaseConn's HTTPS requests and the Retrofit client of
 * NetworkingInstance share its cookie manager, which accepts every cookie.
 */
public class Server {
    private static Server instance;

    private final CookieManager cookieManager;

    private Server() {
        cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    }

    public static synchronized Server getInstance() {
        if (instance == null) {
            instance = new Server();
        }
        return instance;
    }

    public CookieManager getCookieManager() {
        return cookieManager;
    }
}
