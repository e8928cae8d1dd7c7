/*
 * Synchronously returns the sub-devices of one parent device as a JSON array that includes each
 * sub-device's connection state. A blank deviceId gives an argument failure, an unknown parent
 * gives device-not-exist, and a JSON error gives a generic failure with the params.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula;

import android.app.Activity;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpDeviceNotFoundException;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter.UpDeviceToJsonArrayWithConnectionAdapter;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSubDeviceListAction extends UpDevicePluginAction {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.GetSubDeviceListAction";
    public static final String ACTION = "getSubDevListForDevice";

    public GetSubDeviceListAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String actionName, JSONObject pParams, Activity context) {
        super.execute(actionName, pParams, context);

        String deviceId = JsonUtil.optString(pParams, "deviceId");
        if (StringsUtil.isNullOrBlank(deviceId)) {
            invokeArgumentFailureResult(pParams);
        } else {
            try {
                // The parent must exist. A parent with no sub-devices still succeeds with whatever
                // array the adapter builds from its list.
                UpDevice upDevice = DeviceHelper.getDevice(deviceId);
                // Uses the adapter variant that adds connection state, unlike the plain array
                // adapter in GetSubDeviceListBySubDevAction.
                JSONArray jsonArray = UpDeviceToJsonArrayWithConnectionAdapter.execute(upDevice.getSubDevList());
                invokeSuccessResult(jsonArray);
            } catch (UpDeviceNotFoundException e) {
                // Only an unknown parent id reaches here. Sub-device lookups by their own id are
                // not done in this action.
                invokeDeviceNotExistResult();
            } catch (JSONException e) {
                // A JSONException from the adapter is printed and reported as a generic failure
                // that carries the original params.
                e.printStackTrace();
                invokeFailureResult(pParams);
            }
        }
    }
}
