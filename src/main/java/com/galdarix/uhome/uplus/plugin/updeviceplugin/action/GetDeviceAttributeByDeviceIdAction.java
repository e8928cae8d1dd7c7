/*
 * Returns the attribute model of one device, named by deviceId. A blank id gives an argument
 * failure and an unknown device gives a device-not-exist result. Otherwise the device is turned
 * into a DeviceAttributeModel, converted to JSON and returned as success. All of this runs on the
 * calling thread.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpDeviceNotFoundException;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.model.flutter.DeviceAttributeModel;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;

import org.json.JSONObject;

public class GetDeviceAttributeByDeviceIdAction extends UpDevicePluginAction {

    public static final String ACTION = "getDeviceAttributeForDevice";
    public static final String NAME = GetDeviceAttributeByDeviceIdAction.class.getName();

    public GetDeviceAttributeByDeviceIdAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, final JSONObject arguments, Activity activity) {
        super.execute(action, arguments, activity);

        // The Nebula key has the same value, "deviceId", as the Flutter key, so callers from
        // either side pass the id under the same name.
        String deviceId = JsonUtil.optString(arguments, UpPluginDeviceParam.NebulaParam.DEVICE_ID);

        if (StringsUtil.isNullOrBlank(deviceId)) {
            invokeArgumentFailureResult(arguments);
            return;
        }

        // resultObject is assigned only inside the try block, and the catch returns early, so the
        // success call below always receives a value set there.
        JSONObject resultObject;
        UpDevice device;
        try {
            device = DeviceHelper.getDevice(deviceId);
            DeviceAttributeModel deviceAttributeModel = DeviceAttributeModel.createByUpDevice(device);
            resultObject = DeviceAttributeModel.toJson(deviceAttributeModel);
        } catch (UpDeviceNotFoundException e) {
            invokeDeviceNotExistResult();
            return;
        }

        invokeSuccessResult(resultObject);
    }
}
