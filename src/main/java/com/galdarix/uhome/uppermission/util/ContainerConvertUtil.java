/*
 * Maps between the group names used by containers and the Permission groups, in both directions.
 */
package com.galdarix.uhome.uppermission.util;

import com.galdarix.uhome.uppermission.Permission;

import java.util.Locale;

/**
 * 容器（H5、Flutter）使用的权限组名与权限组、系统权限之间的转换。
 */
public class ContainerConvertUtil {

    /**
     * 组名转为权限组；不认识的组名抛出 IllegalArgumentException。
     */
    public static Permission getPermissionGroup(String groupName) {
        // Locale.US keeps the upper-casing independent of the device language. A null name throws
        // NullPointerException.
        return Permission.valueOf(groupName.toUpperCase(Locale.US));
    }

    /**
     * 系统权限名转为首个含有它的组名；不认识的权限为空串。
     */
    public static String convertPluginPermissionName(String permission) {
        // When a permission belongs to several groups, the one declared first in Permission wins.
        for (Permission group : Permission.values()) {
            if (group.contains(permission)) {
                return group.getGroupName();
            }
        }
        return "";
    }
}
