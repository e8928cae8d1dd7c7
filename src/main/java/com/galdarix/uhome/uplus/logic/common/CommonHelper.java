/*
 * Null-tolerant helpers for the logic engine: blank and empty checks, string equality, array
 * membership and a numeric-text test.
 */
package com.galdarix.uhome.uplus.logic.common;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

/**
 * 逻辑引擎的通用工具。
 */
public final class CommonHelper {

    private CommonHelper() {
    }

    public static boolean isBlank(String text) {
        // Whitespace-only text such as " " counts as blank.
        return text == null || text.trim().isEmpty();
    }

    /**
     * Null, an empty string, collection, map or array count as empty.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        // Arrays of any component type, primitive ones included, are measured through reflection.
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        // Any other object, such as the number 0, is not empty.
        return false;
    }

    public static boolean equals(String a, String b) {
        // Two nulls are equal, so contains finds a null entry when one is null.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean contains(String[] all, String one) {
        if (all == null) {
            return false;
        }
        for (String item : all) {
            if (equals(item, one)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for text that BigDecimal parses, e.g. "-1.5" or "20".
     */
    public static boolean isNumeric(String text) {
        if (isBlank(text)) {
            return false;
        }
        try {
            // Trimming first lets " 20 " pass; BigDecimal also accepts exponent forms like "1e3",
            // but rejects "NaN".
            new BigDecimal(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
