package com.alvivik.beatcreate;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alvivik.beatcreate";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_URL = "www.app-server.example";
  public static final String PROTOCOL = "https://";
  public static final String APP_SERVER = "/liveserver";
  public static final String WS_PROTOCOL = "wss://";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "1.16";
}
