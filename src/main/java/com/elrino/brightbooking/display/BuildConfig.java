package com.elrino.brightbooking.display;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elrino.brightbooking.display";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "full";
  public static final int VERSION_CODE = 1520;
  public static final String VERSION_NAME = "15.20";
  public static final String FLAVOR_FULL = "full";
  public static final String FLAVOR_MWVONLY = "mwvOnly";
}
