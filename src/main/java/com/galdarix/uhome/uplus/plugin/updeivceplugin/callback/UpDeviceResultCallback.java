/*
 * Receives the UpDevicePluginResult that an action hands back to its caller.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.callback;

public interface UpDeviceResultCallback<T> {
    void onResult(UpDevicePluginResult<T> result);
}
