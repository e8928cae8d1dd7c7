/*
 * Enum of permission groups, each with a minimum SDK level and a fixed array of Android manifest
 * permissions. getPermissions returns the array's entries only when the running SDK_INT reaches
 * minSdk, and an empty list otherwise. contains and size look at the full array whatever the SDK
 * level.
 */
package com.galdarix.uhome.uppermission;

import android.Manifest;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 权限组：一个组对应一个或多个系统权限。组名为枚举名的小写，如 location、storage_r。
 * 系统权限只在引入它的系统版本及以上需要申请，更低的系统上视为已授予。
 */
public enum Permission {
    /**
     * A minSdk of 1 makes the group apply on every Android version.
     */
    CAMERA(1, Manifest.permission.CAMERA),
    LOCATION(1, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
    STORAGE(1, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
    STORAGE_R(1, Manifest.permission.READ_EXTERNAL_STORAGE),
    MEDIA(Build.VERSION_CODES.TIRAMISU, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO),
    MICROPHONE(1, Manifest.permission.RECORD_AUDIO),
    BLUETOOTH(Build.VERSION_CODES.S, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT),
    ACTIVITY_RECOGNITION(Build.VERSION_CODES.Q, Manifest.permission.ACTIVITY_RECOGNITION);

    private final int minSdk;
    private final String[] permissions;

    Permission(int minSdk, String... permissions) {
        this.minSdk = minSdk;
        this.permissions = permissions;
    }

    public String getGroupName() {
        return name().toLowerCase(Locale.US);
    }

    /**
     * 当前系统上需要申请的系统权限。
     */
    public List<String> getPermissions() {
        // A new list is built on each call, so callers may change it.
        List<String> list = new ArrayList<>();
        // Example: BLUETOOTH on an SDK below S returns an empty list.
        if (Build.VERSION.SDK_INT >= minSdk) {
            for (String permission : permissions) {
                list.add(permission);
            }
        }
        return list;
    }

    public boolean contains(String permission) {
        for (String item : permissions) {
            if (item.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return permissions.length;
    }
}
