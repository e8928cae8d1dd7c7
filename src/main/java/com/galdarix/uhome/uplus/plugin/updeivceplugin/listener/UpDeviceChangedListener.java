/*
 * Listener that receives changed device attribute models in a map with string keys.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.listener;

import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceAttributeModel;

import java.util.Map;

public interface UpDeviceChangedListener {
    void onDeviceChanged(Map<String, DeviceAttributeModel> deviceAttributes);
}
