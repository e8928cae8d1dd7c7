package com.galdarix.uhome.uplus.plugin.basecore.utils;

/**
 * String checks for plugin arguments.
 */
public class StringsUtil {

    /**
     * True for null, "" and strings of white space only.
     */
    public static boolean isNullOrBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
