package com.galdarix.uhome.uplus.seasia;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galdarix.uhome.uplus.seasia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "shengchan";
  public static final int VERSION_CODE = 2026042901;
  public static final String VERSION_NAME = "5.3.0";
  // Field from build type: release
  public static final String HAINER_DEBUG_ENABLE = "HAINER_DEBUG_FALSE";
}
