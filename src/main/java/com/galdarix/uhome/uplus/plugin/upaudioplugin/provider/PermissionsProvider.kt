package com.galdarix.uhome.uplus.plugin.upaudioplugin.provider

import android.app.Activity
import io.reactivex.Observable

interface PermissionsProvider {
    /**
     * Whether the user granted all the (Android) permissions.
     */
    fun requestAudioPermissions(permissions: Array<String>, activity: Activity): Observable<Boolean>?
}
