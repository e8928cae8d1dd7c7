/*
 * Wraps the library's device attribute model, so this package can build it from an UpDevice and
 * render it as org.json through JsonValues.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.model.flutter;

import com.galdarix.uhome.updevice.device.UpDevice;

import org.json.JSONObject;

/**
 * A device's state (connection, attributes, cautions) in the keys of the Flutter device plugin's
 * model.
 */
public class DeviceAttributeModel {
    private final com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceAttributeModel model;

    private DeviceAttributeModel(com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceAttributeModel model) {
        this.model = model;
    }

    public static DeviceAttributeModel createByUpDevice(UpDevice device) {
        // Creation is handed entirely to the library model; this class only holds the result.
        return new DeviceAttributeModel(com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceAttributeModel.createByUpDevice(device));
    }

    public static JSONObject toJson(DeviceAttributeModel model) {
        // A null wrapper reaches toMap as null. The result is cast to JSONObject, which holds when
        // toMap returns a map.
        return (JSONObject) JsonValues.wrap(com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceAttributeModel
                .toMap(model == null ? null : model.model));
    }
}
