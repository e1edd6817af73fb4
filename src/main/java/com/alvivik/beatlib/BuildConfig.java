package com.alvivik.beatlib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.alvivik.beatlib";
  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String PROTOCOL = "https://";
  public static final String WS_PROTOCOL = "wss://";
  public static final String BASE_URL = "www.sailing-app.example";
  public static final String APP_SERVER = "/liveserver";
}
