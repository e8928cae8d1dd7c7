/*
 * Declares one permission check that delivers its Boolean outcome for a set of permissions as an
 * Observable.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.provider;

import android.content.Context;

import com.galdarix.uhome.uppermission.Permission;

import io.reactivex.Observable;

import java.util.EnumSet;

public interface PermissionProvider {
    Observable<Boolean> checkPermissions(Context context, EnumSet<Permission> permissionList);
}
