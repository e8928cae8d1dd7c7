package com.galdarix.uhome.uplus.plugin.uppermissionplugin.model;

import com.galdarix.uhome.uppermission.Permission;

import java.util.EnumSet;

/**
 * The permission groups a page asks about, converted from its names.
 */
public class PermissionPluginRequest {
    private final EnumSet<Permission> permissionSet;

    public PermissionPluginRequest(EnumSet<Permission> permissionSet) {
        this.permissionSet = permissionSet;
    }

    public EnumSet<Permission> getPermissionSet() {
        return permissionSet;
    }
}
