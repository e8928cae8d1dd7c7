package com.walkud.rom.checker.utils;

import java.lang.reflect.Method;

/**
 * Stand-in for RomProperties of the ROM checker library: reads the phone's system properties
 * (android.os.SystemProperties); an unknown key gives null.
 */
public class RomProperties {

    public String getProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null || value.isEmpty() ? null : value;
        } catch (Throwable e) {
            return null;
        }
    }
}
