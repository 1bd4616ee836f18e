package com.melnodex.child.story4tv;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.melnodex.child.story4tv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "shafa";
  public static final int VERSION_CODE = 1460;
  public static final String VERSION_NAME = "1.4.6.0";
}
