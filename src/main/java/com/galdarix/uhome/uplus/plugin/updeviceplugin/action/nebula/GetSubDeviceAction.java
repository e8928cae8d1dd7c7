/*
 * Synchronously looks up one sub-device by subDevId alone, with no parent id, and returns it in
 * the Nebula JSON form with its connection state. A blank id gives an argument failure, a missing
 * sub-device gives sub-device-not-exist, and a JSON error gives a generic failure with the params.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula;

import android.app.Activity;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpSubDeviceNotFoundException;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter.UpDeviceToNebulaAdapter;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSubDeviceAction extends UpDevicePluginAction {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.GetSubDeviceAction";
    public static final String ACTION = "getSubDevInfoByIdForDevice";

    public GetSubDeviceAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String actionName, JSONObject pParams, Activity context) {
        super.execute(actionName, pParams, context);

        String subDevId = JsonUtil.optString(pParams, "subDevId");
        // Only blank or null ids are rejected. The literal "null" string goes on to the lookup.
        if (StringsUtil.isNullOrBlank(subDevId)) {
            invokeArgumentFailureResult(pParams);
        } else {
            try {
                // The sub-device is found by its own id, so callers do not pass the parent
                // deviceId for this action.
                UpDevice upDevice = DeviceHelper.getSubDevice(subDevId);
                //增加连接状态获取
                JSONObject jsonObject = UpDeviceToNebulaAdapter.executeWithConnection(upDevice);
                invokeSuccessResult(jsonObject);
            } catch (UpSubDeviceNotFoundException e) {
                // The log line carries the action name but not the id, and the caller receives the
                // specific sub-device-not-exist result.
                Log.logger().error("getSubDevInfoByIdForDevice subDevice is not exist");
                invokeSubDeviceNotExistResult();
            } catch (JSONException e) {
                // A JSONException from the adapter is printed and reported as a generic failure
                // that carries the original params.
                e.printStackTrace();
                invokeFailureResult(pParams);
            }
        }
    }
}
