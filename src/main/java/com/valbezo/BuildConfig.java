package com.valbezo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valbezo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sharks_ice";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "1.14";
}
