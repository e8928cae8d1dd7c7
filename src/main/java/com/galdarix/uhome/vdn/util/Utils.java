/*
 * Null-safe emptiness check, where null and a zero-length string both count as empty.
 */
package com.galdarix.uhome.vdn.util;

/**
 * 字符串工具。
 */
public final class Utils {
    private Utils() {
    }

    public static boolean isNotEmptyString(String value) {
        return value != null && !value.isEmpty();
    }
}
