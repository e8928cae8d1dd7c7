package com.galdarix.uhome.usdk.api;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.galdarix.uhome.usdk.api";
  public static final String BUILD_TYPE = "buildPhone";
  public static final String RELEASE_DATE = "20260325091920";
  public static final int VERSION_CODE = 931;
  public static final int RELEASE_TYPE = 1;
  public static final String RELEASE_TYPE_NAME = "Phone";
  public static final String RELEASE_VERSION = "10.16.0";
  public static final String VERSION_NAME = "10.16.0";
}
