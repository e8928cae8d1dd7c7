/*
 * Plugin action that reads a device ID from the JSON request, asks the shared
 * DeviceSettingProvider for that device's time zone, and answers through the base class's result
 * methods. The action object is itself the callback, so onSuccess or onFailure completes the
 * request started in execute.
 */
package com.galdarix.uhome.updevicesettingplugin.plugin.action;

import android.app.Activity;

import com.galdarix.uhome.updevicesettingplugin.Log;
import com.galdarix.uhome.updevicesettingplugin.callback.TimeZoneSettingCallback;
import com.galdarix.uhome.updevicesettingplugin.model.UpDeviceSettingFailure;
import com.galdarix.uhome.updevicesettingplugin.plugin.UpDeviceSettingPluginManager;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import org.json.JSONObject;

public class GetTimeZoneTimeZone extends UpDeviceSettingPluginAction implements TimeZoneSettingCallback<Integer> {

    public static final String ACTION_NAME = "GetTimeZoneForDeviceSettingPlugin";

    private static final String DEVICE_ID = "deviceId";

    public GetTimeZoneTimeZone(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String action, JSONObject param, Activity activity) {
        super.execute(action, param, activity);
        Log.logger().debug("GetDeviceTimeZoneAction execute param is {}", param);
        // A missing or JSON-null deviceId, or one that fails to read, leaves null here; it is
        // still passed on, so rejecting it is left to the provider chain.
        String deviceId = null;
        try {
            if (param.has(DEVICE_ID) && !param.isNull(DEVICE_ID)) {
                deviceId = param.getString(DEVICE_ID);
            }
        } catch (Exception e) {}
        UpDeviceSettingPluginManager.getInstance().getDeviceSettingProvider().getDeviceTimeZone(deviceId, this);
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }

    @Override
    public void onSuccess(Integer timeZone) {
        Log.logger().debug("GetTimeZoneTimeZoneAction onSuccess :: timezone = {}", timeZone);
        try {
            JSONObject retdata = new JSONObject();
            // The zone is sent as a string under timeZone, e.g. 8 becomes "8"; a null Integer
            // would become "null".
            retdata.put("timeZone", String.valueOf(timeZone));
            invokeSuccessResult(retdata);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(UpDeviceSettingFailure failure) {
        Log.logger().debug("GetTimeZoneTimeZoneAction onFailure :: retCode = {}, retInfo = {}", failure.getRetCode(), failure.getRetInfo());
        // Code and message are passed through unchanged, so the caller sees the provider's own
        // failure codes.
        invokeFailureResult(failure.getRetCode(), failure.getRetInfo());
    }

    @Override
    public boolean isListener() {
        return true;
    }
}
