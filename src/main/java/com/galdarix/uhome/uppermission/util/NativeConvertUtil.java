/*
 * Maps Android permission names onto the Permission groups.
 */
package com.galdarix.uhome.uppermission.util;

import com.galdarix.uhome.uppermission.Permission;

import java.util.EnumSet;

/**
 * 系统权限名转为权限组。
 */
public class NativeConvertUtil {

    /**
     * 每个系统权限取含有它的最小组，例如 READ_EXTERNAL_STORAGE 为 STORAGE_R；不认识的权限被忽略。
     */
    public static EnumSet<Permission> getPermissionSet(String[] permissions) {
        // Repeated or overlapping inputs collapse, since the EnumSet holds each group once.
        EnumSet<Permission> set = EnumSet.noneOf(Permission.class);
        for (String item : permissions) {
            Permission best = null;
            for (Permission permission : Permission.values()) {
                // The strict comparison keeps the earlier declared group when two candidate groups
                // have the same size.
                if (permission.contains(item) && (best == null || permission.size() < best.size())) {
                    best = permission;
                }
            }
            if (best != null) {
                set.add(best);
            }
        }
        return set;
    }
}
