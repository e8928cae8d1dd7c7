package com.galdarix.uhome.uplus.plugin.updeivceplugin.utils;

public class StringsUtil {

    /**
     * True for null, "" and white space only.
     */
    public static boolean isNullOrBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * True only for a present but blank value; null is allowed (an optional argument left out).
     */
    public static boolean notNullButEmpty(String str) {
        return str != null && str.trim().isEmpty();
    }
}
