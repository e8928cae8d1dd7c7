package com.galdarix.uhome.uplus.plugin.updeviceplugin;

import com.galdarix.uhome.updevice.UpAndroidScheduler;

/**
 * Schedulers of the device actions: the device layer's Android schedulers.
 */
class UpDevicePluginScheduler extends UpAndroidScheduler {
}
