/*
 * Static helper that parses a long and returns the caller's default instead of throwing.
 */
package com.galdarix.uhome.uplus.foundation.utils;

/**
 * Number parsing that falls back to a default.
 */
public final class ParseUtils {
    private ParseUtils() {
    }

    /**
     * Trims first, so " 42 " gives 42. Null, "", "4.2" and values beyond the long range all return
     * defaultValue.
     */
    public static long safeParseLong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
