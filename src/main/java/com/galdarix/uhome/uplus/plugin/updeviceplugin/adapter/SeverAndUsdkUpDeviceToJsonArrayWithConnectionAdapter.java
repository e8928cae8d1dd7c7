package com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter;

import com.galdarix.uhome.updevice.device.UpDevice;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Group members known to the server and the device SDK (their information already updated from
 * the SDK's), with connections.
 */
public class SeverAndUsdkUpDeviceToJsonArrayWithConnectionAdapter {

    public static JSONArray execute(List<UpDevice> devices) throws JSONException {
        return UpDeviceToJsonArrayWithConnectionAdapter.execute(devices);
    }
}
