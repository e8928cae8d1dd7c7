/*
 * Maps numeric scan-permission codes to states, each carrying the Android permission names that
 * grant it; the states that only need BLE, Wi-Fi or location switched on carry none.
 */
package com.galdarix.uhome.usdk.scanner;

public enum  Permission {
    /***
     * 需要开启蓝牙功能
     */
    BLE_DISABLE(10),

    /***
     * 当前环境权限无效
     */
    BLE_INVALID(11, "android.permission.ACCESS_FINE_LOCATION"),
    /***
     * 扫描权限无效
     */
    BLE_SCAN_INVALID(12, "android.permission.BLUETOOTH_SCAN"),
    /***
     * 连接权限无效
     */
    BLE_CONN_INVALID(13, "android.permission.BLUETOOTH_CONNECT"),

    /***
     * 需要开启WiFi功能
     */
    WIFI_DISABLE(20),

    /***
     * Wifi扫描权限无效
     */
    WIFI_INVALID(21, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"),

    /***
     * 需要开启定位功能
     */
    LOCATION_DISABLE(30),
    ;


    private final int value;

    private final String[] permissions;

    /**
     * With no names given, varargs yields an empty array, not null.
     */
    Permission(int value, String... permissions) {
        this.value = value;
        this.permissions = permissions;
    }

    /**
     * Linear search by code; an unknown code such as 99 returns null.
     */
    public static Permission of(int code) {
        for (Permission permission : values()) {
            if (permission.value == code) return permission;
        }
        return null;
    }

    /**
     * Returns the enum's own array, so a caller that changes it changes it for every later caller.
     */
    public String[] getSystemPermissions() {
        return permissions;
    }
}
