/*
 * Maps raw Android permission names onto the app permission library's groups and requests those
 * groups in a single call, which yields one grant result.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider.impl;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider.PermissionProvider;
import com.galdarix.uhome.uppermission.Permission;
import com.galdarix.uhome.uppermission.PermissionManager;

import java.util.EnumSet;

import io.reactivex.Observable;

/**
 * The app's permission library: each Android permission asks for the groups holding it.
 */
public class PermissionProviderImpl implements PermissionProvider {
    @Override
    public Observable<Boolean> requestPermissions(Activity activity, String[] permissions) {
        // Collected in an EnumSet, so a group matched by several permissions is requested once,
        // and a permission that belongs to no group adds nothing.
        EnumSet<Permission> groups = EnumSet.noneOf(Permission.class);
        for (String permission : permissions) {
            for (Permission group : Permission.values()) {
                if (group.contains(permission)) {
                    groups.add(group);
                }
            }
        }
        // With no matching group, for example from an empty array, nothing is asked and true is
        // emitted at once.
        if (groups.isEmpty()) {
            return Observable.just(true);
        }
        return PermissionManager.getInstance().requestObserverPermission(activity, groups);
    }
}
