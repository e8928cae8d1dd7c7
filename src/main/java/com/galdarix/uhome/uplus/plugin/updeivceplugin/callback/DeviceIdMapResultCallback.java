package com.galdarix.uhome.uplus.plugin.updeivceplugin.callback;

import java.util.Map;

/**
 * Result keyed by device id.
 */
public interface DeviceIdMapResultCallback<T> extends UpDeviceResultCallback<Map<String, T>> {
}
