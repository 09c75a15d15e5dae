package com.elmevik.catchtinyping;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.elmevik.catchtinyping";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.0.144";
  public static final int VERSION_CODE = 2400144;
}
