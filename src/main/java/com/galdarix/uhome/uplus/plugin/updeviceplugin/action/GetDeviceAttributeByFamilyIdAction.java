/*
 * Builds a JSON object that maps device id to attribute JSON for each device whose family id
 * equals the requested familyId. The device manager filters its list with a predicate, and each
 * match is converted through DeviceAttributeModel. The object is returned as success even when no
 * device matches.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.model.flutter.DeviceAttributeModel;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceAttributeByFamilyIdAction extends UpDevicePluginAction {

    public static final String ACTION = "getDeviceAttributesMapForDevice";
    public static final String NAME = GetDeviceAttributeByFamilyIdAction.class.getName();

    public GetDeviceAttributeByFamilyIdAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, final JSONObject arguments, Activity activity) {
        super.execute(action, arguments, activity);

        final String familyId = JsonUtil.optString(arguments, UpPluginDeviceParam.FlutterParam.FAMILY_ID);

        // TextUtils.isEmpty rejects only null and "". A whitespace-only familyId gets past this
        // check and is then compared like any other value.
        if (TextUtils.isEmpty(familyId)) {
            invokeArgumentFailureResult(arguments);
            return;
        }

        JSONObject upDeviceMapJsonObject = new JSONObject();

        // The predicate checks again that familyId is non-empty, and it calls equals on familyId,
        // so a device with a null family id simply fails the match.
        List<UpDevice> deviceList = UpPluginDeviceManager.getInstance().getDeviceManager().getDeviceList(upDevice -> familyId != null && familyId.length() != 0
                && familyId.equals(DeviceHelper.getDeviceFamilyId(upDevice))
        );

        // A null list is treated as no matches, so the caller gets {}.
        if (deviceList != null) {
            for (UpDevice upDevice : deviceList) {
                DeviceAttributeModel deviceAttributeModel = DeviceAttributeModel.createByUpDevice(upDevice);
                // If one device's JSON cannot be added, the error is printed and the remaining
                // devices are still added.
                try {
                    JsonHelper.put(upDeviceMapJsonObject, upDevice.deviceId(), DeviceAttributeModel.toJson(deviceAttributeModel));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        invokeSuccessResult(upDeviceMapJsonObject);
    }
}
