/*
 * Turns Android permission strings into the permission library's groups and requests all of them
 * in one call. The result is the library's observable, or true at once when no group matches.
 */
package com.galdarix.uhome.uplus.plugin.upaudioplugin.impl

import android.app.Activity
import com.galdarix.uhome.uplus.plugin.upaudioplugin.provider.PermissionsProvider
import com.galdarix.uhome.uppermission.Permission
import com.galdarix.uhome.uppermission.PermissionManager
import io.reactivex.Observable
import java.util.EnumSet

/**
 * The app's permission library: each Android permission asks for the groups holding it.
 */
class PermissionsProviderImpl : PermissionsProvider {

    override fun requestAudioPermissions(permissions: Array<String>, activity: Activity): Observable<Boolean>? {
        // The EnumSet drops duplicates, so two permissions in one group ask only once.
        val groups = EnumSet.noneOf(Permission::class.java)
        for (permission in permissions) {
            for (group in Permission.values()) {
                // A permission listed in several groups adds each of them.
                if (group.contains(permission)) {
                    groups.add(group)
                }
            }
        }
        if (groups.isEmpty()) {
            // An empty array, or permissions in no group, succeed without asking.
            return Observable.just(true)
        }
        return PermissionManager.getInstance().requestObserverPermission(activity, groups)
    }
}
