package com.galdarix.uhome.uplus.plugin.uppermissionplugin;

import android.app.Activity;

import com.galdarix.uhome.uppermission.Permission;
import com.galdarix.uhome.uppermission.PermissionCallBack;
import com.galdarix.uhome.uppermission.callback.SinglePermissionCallBack;

import java.util.EnumSet;
import java.util.List;

/**
 * The permission work the plugin's actions hand off: query and request runtime permissions, open
 * and query system permissions (switches such as Bluetooth or location).
 */
public interface PermissionProvider {
    void queryPermission(Activity activity, EnumSet<Permission> permissions, PermissionCallBack callBack);

    void requestPermission(Activity activity, EnumSet<Permission> permissions, boolean immediate, PermissionCallBack callBack);

    void openSystemPermission(Activity activity, String permissionName, SinglePermissionCallBack callBack);

    void querySystemPermission(Activity activity, List<String> permissions, PermissionCallBack callBack);
}
