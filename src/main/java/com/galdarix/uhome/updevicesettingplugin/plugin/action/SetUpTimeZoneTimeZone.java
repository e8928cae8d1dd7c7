/*
 * Plugin action that reads a device ID and an integer time zone from the JSON request and asks the
 * shared DeviceSettingProvider to set that zone on the device. It serves as its own callback:
 * success answers with no data, failure forwards the code and message.
 */
package com.galdarix.uhome.updevicesettingplugin.plugin.action;

import android.app.Activity;

import com.galdarix.uhome.updevicesettingplugin.Log;
import com.galdarix.uhome.updevicesettingplugin.callback.TimeZoneSettingCallback;
import com.galdarix.uhome.updevicesettingplugin.model.UpDeviceSettingFailure;
import com.galdarix.uhome.updevicesettingplugin.plugin.UpDeviceSettingPluginManager;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import org.json.JSONObject;

public class SetUpTimeZoneTimeZone extends UpDeviceSettingPluginAction implements TimeZoneSettingCallback<Void> {

    public static final String ACTION_NAME = "SetTimeZoneForDeviceSettingPlugin";

    private static final String DEVICE_ID = "deviceId";

    private static final String TIME_ZONE = "timeZone";

    public SetUpTimeZoneTimeZone(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }

    @Override
    public void execute(String action, JSONObject param, Activity activity) {
        super.execute(action, param, activity);
        Log.logger().debug("SetUpDeviceTimeZoneAction execute param is {}", param);
        // A missing, JSON-null or unreadable deviceId stays null and is passed on for the provider
        // chain to reject.
        String deviceId = null;
        try {
            if (param.has(DEVICE_ID) && !param.isNull(DEVICE_ID)) {
                deviceId = param.getString(DEVICE_ID);
            }
        } catch (Exception e) {}
        // optInt yields 0 when timeZone is absent or not numeric, so a request without it sets
        // zone 0 rather than failing; a numeric string such as "8" becomes 8.
        int timeZone = param.optInt(TIME_ZONE);
        UpDeviceSettingPluginManager.getInstance().getDeviceSettingProvider().setUpDeviceTimeZone(deviceId, timeZone, this);
    }

    @Override
    public void onSuccess(Void aVoid) {
        Log.logger().debug("SetUpDeviceTimeZoneAction onSuccess");
        try {
            // Success carries no payload, so the result is built with null data.
            invokeSuccessResult(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(UpDeviceSettingFailure failure) {
        Log.logger().debug("SetUpDeviceTimeZoneAction onFailure :: retCode = {}, retInfo = {}", failure.getRetCode(), failure.getRetInfo());
        invokeFailureResult(failure.getRetCode(), failure.getRetInfo());
    }

    @Override
    public boolean isListener() {
        return true;
    }
}
