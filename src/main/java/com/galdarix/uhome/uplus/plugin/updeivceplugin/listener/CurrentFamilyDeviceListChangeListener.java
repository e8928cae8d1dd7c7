/*
 * Listener that receives the device info models of the current family, in a map with string keys,
 * when they change.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.listener;

import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceInfoModel;

import java.util.Map;

public interface CurrentFamilyDeviceListChangeListener {
    void onDeviceChanged(Map<String, DeviceInfoModel> deviceInfoModelMap);
}
