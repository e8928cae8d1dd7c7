/*
 * Static helpers for blank checks, null-tolerant equality, quiet closing and lowercase hex
 * encoding; the only shared state is the fixed digit table.
 */
package com.galdarix.uhome.upbase;

import java.io.Closeable;

/**
 * 常用的判空、比较与工具方法。
 */
public final class UpBaseHelper {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private UpBaseHelper() {
    }

    /**
     * null、空串或只含空白字符时为 true。
     */
    public static boolean isBlank(CharSequence value) {
        // trim strips every character up to U+0020, so "  \t\n" counts as blank.
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    /**
     * 两个都为 null 时相等。
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Any exception from close is swallowed, runtime ones included.
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * 转为小写十六进制串，每个字节两位。
     */
    public static String bytes2HexStr(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign bits the shift carries in for negative bytes: -1 (0xFF) >> 4
            // is -1, and masking gives 15, so the byte becomes "ff". For example, {0x1A, -1} gives
            // "1aff".
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }
}
