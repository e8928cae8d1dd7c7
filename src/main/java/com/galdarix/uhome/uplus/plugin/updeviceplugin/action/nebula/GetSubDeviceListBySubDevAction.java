/*
 * Synchronously returns, for one device id, the list from getSubDevListBySubDev as a JSON array.
 * It uses the plain array adapter, so no connection state is added. A blank id gives an argument
 * failure, an unknown device gives device-not-exist, and a JSON error gives a generic failure with
 * the params.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula;

import android.app.Activity;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpDeviceNotFoundException;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter.UpDeviceToJsonArrayAdapter;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSubDeviceListBySubDevAction extends UpDevicePluginAction {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.GetSubDeviceListBySubDevAction";
    public static final String ACTION = "getSubDevListBySubDevIdForDevice";

    public GetSubDeviceListBySubDevAction(PluginPlatform platform) {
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
            // Only blank or null ids are rejected. The literal "null" string goes on to the
            // lookup.
            invokeArgumentFailureResult(pParams);
        } else {
            try {
                // The id is resolved through getDevice, the same lookup the parent-based list
                // action uses.
                UpDevice upDevice = DeviceHelper.getDevice(deviceId);
                // getSubDevListBySubDev, not getSubDevList, supplies the devices. The entries are
                // converted without the connection-state fields that GetSubDeviceListAction adds.
                JSONArray jsonArray = UpDeviceToJsonArrayAdapter.execute(upDevice.getSubDevListBySubDev());
                invokeSuccessResult(jsonArray);
            } catch (UpDeviceNotFoundException e) {
                // Only a failed device lookup reaches this branch, and the caller receives
                // device-not-exist.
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
