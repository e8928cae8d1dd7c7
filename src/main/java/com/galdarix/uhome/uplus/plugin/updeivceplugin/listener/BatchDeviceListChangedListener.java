/*
 * Listener told of a device list change, with the change wrapped in a raw-typed plugin result.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.listener;

import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDevicePluginResult;

public interface BatchDeviceListChangedListener {
    void onDeviceListChanged(UpDevicePluginResult result);
}
