/*
 * Wraps the library's device-information model. It builds the model for the device's own family
 * and renders it as org.json through JsonValues.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.model.flutter;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;

import org.json.JSONObject;

/**
 * A device's information in the keys of the Flutter device plugin's model, for the device's own
 * family.
 */
public class DeviceInfoModel {
    private final com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceInfoModel model;

    private DeviceInfoModel(com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceInfoModel model) {
        this.model = model;
    }

    public static DeviceInfoModel create(UpDevice device) {
        // The family id comes from DeviceHelper, which asks the library helper, so the information
        // is built for that family.
        return new DeviceInfoModel(com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceInfoModel
                .create(device, DeviceHelper.getDeviceFamilyId(device)));
    }

    public static JSONObject toJson(DeviceInfoModel model) {
        // A null wrapper reaches toMap as null. The cast holds when toMap returns a map.
        return (JSONObject) JsonValues.wrap(com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceInfoModel
                .toMap(model == null ? null : model.model));
    }
}
