package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider;

import android.app.Activity;

import io.reactivex.Observable;

public interface PermissionProvider {
    /**
     * Whether the user granted all the (Android) permissions.
     */
    Observable<Boolean> requestPermissions(Activity activity, String[] permissions);
}
