/*
 * Synchronously looks up one device by deviceId and returns it in the Nebula JSON form, including
 * its connection state. A blank id gives an argument failure, an unknown device gives
 * device-not-exist, and a JSON building error gives a generic failure with the params.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula;

import android.app.Activity;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpDeviceNotFoundException;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter.UpDeviceToNebulaAdapter;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceAction extends UpDevicePluginAction {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.GetDeviceAction";
    public static final String ACTION = "getDeviceInfoByIdForDevice";

    public GetDeviceAction(PluginPlatform platform) {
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
        // Unlike the FOTA actions, the literal string "null" is not rejected here; it is simply
        // looked up as an id.
        if (StringsUtil.isNullOrBlank(deviceId)) {
            invokeArgumentFailureResult(pParams);
        } else {
            try {
                // Runs on the calling thread with no scheduler, so the result is delivered before
                // execute returns.
                UpDevice upDevice = DeviceHelper.getDevice(deviceId);
                //增加连接状态获取
                JSONObject jsonObject = UpDeviceToNebulaAdapter.executeWithConnection(upDevice);
                invokeSuccessResult(jsonObject);
            } catch (UpDeviceNotFoundException e) {
                // Only an unknown parent id reaches this branch. The adapter call is skipped and
                // no JSON is built.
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
