/*
 * Implements PermissionProvider by forwarding each call to the PermissionManager singleton of the
 * permission library. The only changes made on the way are the inverted request flag and a copy of
 * the system-permission list. No state is kept here, so any number of instances behave the same.
 */
package com.galdarix.uhome.uplus.plugin.uppermissionplugin.impl;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.uppermissionplugin.PermissionProvider;
import com.galdarix.uhome.uppermission.Permission;
import com.galdarix.uhome.uppermission.PermissionCallBack;
import com.galdarix.uhome.uppermission.PermissionManager;
import com.galdarix.uhome.uppermission.callback.SinglePermissionCallBack;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * PermissionProvider over the app's permission library. A request asked for "immediately" shows
 * the system dialog without the library's explanation first.
 */
public class PermissionProviderImpl implements PermissionProvider {
    @Override
    public void queryPermission(Activity activity, EnumSet<Permission> permissions, PermissionCallBack callBack) {
        PermissionManager.getInstance().checkPermission(activity, permissions, callBack);
    }

    @Override
    public void requestPermission(Activity activity, EnumSet<Permission> permissions, boolean immediate, PermissionCallBack callBack) {
        // The library's last argument is the reverse of immediate. When immediate is false, the
        // library is asked to show its own explanation first.
        PermissionManager.getInstance().requestPermission(activity, permissions, callBack, !immediate);
    }

    @Override
    public void openSystemPermission(Activity activity, String permissionName, SinglePermissionCallBack callBack) {
        PermissionManager.getInstance().openSystemPermission(activity, permissionName, callBack);
    }

    @Override
    public void querySystemPermission(Activity activity, List<String> permissions, PermissionCallBack callBack) {
        // Hands the library a fresh ArrayList, so whatever List the caller passed (immutable or
        // shared) is never given to it directly.
        PermissionManager.getInstance().querySystemPermission(activity, new ArrayList<>(permissions), callBack);
    }
}
