/*
 * Static string, equality and list helpers for the device module; the private constructor keeps
 * the class from being instantiated.
 */
package com.galdarix.uhome.updevice.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备模块的通用工具。
 */
public final class UpDeviceHelper {

    private UpDeviceHelper() {
    }

    public static boolean isBlank(String text) {
        // Whitespace-only text counts as blank: "   " is blank, while " a " is not.
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 设备唯一标识：协议与设备 id，以 "-" 连接。例如 "haier-usdk" 与 "A1" 得到 "haier-usdk-A1"。
     */
    public static String genUniqueId(String protocol, String deviceId) {
        // String concatenation turns a null part into the text "null", so null and "A1" give
        // "null-A1".
        return protocol + "-" + deviceId;
    }

    /**
     * 单个元素的可变列表；null 得到空列表。
     */
    public static <T> List<T> asList(T item) {
        List<T> list = new ArrayList<>();
        if (item != null) {
            list.add(item);
        }
        return list;
    }
}
