package com.galdarix.uhome.uplus.plugin.upalbumplugin.provider;

import android.app.Activity;

import io.reactivex.Observable;

public interface AlbumPermissionProvider {
    /**
     * Whether the user granted all the (Android) permissions.
     */
    Observable<Boolean> requestAlbumPermission(Activity activity, String[] permissions);
}
