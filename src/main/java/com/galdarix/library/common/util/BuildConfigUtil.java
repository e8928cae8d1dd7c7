/*
 * Hands out the base library's release version and release date, both read from its BuildConfig
 * constants.
 */
package com.galdarix.library.common.util;

import com.galdarix.uhome.usdk.base.BuildConfig;

/**
 * Version facts of the SDK base library.
 */
public class BuildConfigUtil {

    /**
     * Private, so the class is used only through its static methods.
     */
    private BuildConfigUtil() {
    }

    public static String baseVersion() {
        return BuildConfig.RELEASE_VERSION;
    }

    public static String baseReleaseDate() {
        return BuildConfig.RELEASE_DATE;
    }
}
