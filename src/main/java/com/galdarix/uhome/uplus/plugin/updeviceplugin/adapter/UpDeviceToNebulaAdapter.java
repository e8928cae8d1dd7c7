/*
 * Builds one device's JSON for the pages by merging two models. The device-information object is
 * the base, and attributes and cautions are copied in from the state object. executeWithConnection
 * adds the connection name on top of that.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.model.flutter.DeviceAttributeModel;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.model.flutter.DeviceInfoModel;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device for the pages: its information with its "attributes" and "cautions"; with the
 * connection, also "connection" (the state's name).
 */
public class UpDeviceToNebulaAdapter {

    public static JSONObject execute(UpDevice device) throws JSONException {
        JSONObject json = DeviceInfoModel.toJson(DeviceInfoModel.create(device));
        JSONObject state = DeviceAttributeModel.toJson(DeviceAttributeModel.createByUpDevice(device));
        // opt gives null for a missing key, and put with null removes it. A state without
        // attributes therefore leaves no attributes key.
        json.put("attributes", state.opt("attributes"));
        json.put("cautions", state.opt("cautions"));
        return json;
    }

    public static JSONObject executeWithConnection(UpDevice device) throws JSONException {
        JSONObject json = execute(device);
        UpDeviceConnection connection = device.getConnection();
        // A missing connection is written as explicit JSON null, so unlike attributes this key is
        // always present.
        json.put("connection", connection == null ? JSONObject.NULL : connection.name());
        return json;
    }

}
