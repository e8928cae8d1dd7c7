package com.galdarix.uhome.usdk.base;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.galdarix.uhome.usdk.base";
  public static final String BUILD_TYPE = "release";
  // Fields from the variant
  public static final String VERSION_NAME = "4.16.0";
  public static final int VERSION_CODE = 990;
  public static final int RELEASE_TYPE = 0;
  public static final String RELEASE_TYPE_NAME = "Base";
  public static final String RELEASE_VERSION = "4.16.0";
  public static final String RELEASE_DATE = "20260305095811";
}
