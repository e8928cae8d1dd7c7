/*
 * Maps Android permission names onto the permission library's groups and requests those groups,
 * emitting the library's answer; the EnumSet asks each group once even when several permissions
 * share it.
 */
package com.galdarix.uhome.uplus.plugin.upalbumplugin.impl;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.upalbumplugin.provider.AlbumPermissionProvider;
import com.galdarix.uhome.uppermission.Permission;
import com.galdarix.uhome.uppermission.PermissionManager;

import java.util.EnumSet;

import io.reactivex.Observable;

/**
 * The app's permission library: each Android permission asks for the smallest group holding it.
 */
public class AlbumPermissionProviderImpl implements AlbumPermissionProvider {
    @Override
    public Observable<Boolean> requestAlbumPermission(Activity activity, String[] permissions) {
        EnumSet<Permission> groups = EnumSet.noneOf(Permission.class);
        for (String permission : permissions) {
            Permission smallest = null;
            for (Permission group : Permission.values()) {
                // The strict comparison keeps the earlier group in values() order when two groups
                // holding the permission have the same size.
                if (group.contains(permission) && (smallest == null || group.size() < smallest.size())) {
                    smallest = group;
                }
            }
            if (smallest != null) {
                groups.add(smallest);
            }
        }
        // When no requested permission belongs to any group, nothing is asked and true is emitted
        // at once.
        if (groups.isEmpty()) {
            return Observable.just(true);
        }
        return PermissionManager.getInstance().requestObserverPermission(activity, groups);
    }
}
