/*
 * Serializes every device from the provider's getDiscoverDevInfoList into a JSON array, in the
 * provider's order. The array is the call's success result.
 */
package com.galdarix.uhome.uplus.updiscoverdeviceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.UpDiscoverDevicePluginManager;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.adapter.DiscoverDevInfoAdapter;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.log.UpDiscoverDevicePluginLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configurable devices the SDK's scanner holds now, as a list.
 */
public class GetDiscoverDevInfoListAction extends UpDiscoverDevicePluginAction {

    public static final String ACTION_NAME = "GetDevInfoListForDiscoverPlugin";

    public GetDiscoverDevInfoListAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String action, JSONObject jsonObject, Activity activity) {
        super.execute(action, jsonObject, activity);
        // With no devices the array stays empty and is still returned as success.
        JSONArray array = new JSONArray();
        try {
            for (DiscoverDevInfo info : UpDiscoverDevicePluginManager.getInstance().getDiscoverDeviceProvider().getDiscoverDevInfoList()) {
                array.put(DiscoverDevInfoAdapter.execute(info));
            }
        } catch (JSONException e) {
            // One device that fails to convert aborts the whole list. The page gets a failure and
            // no partial array.
            UpDiscoverDevicePluginLog.logger().error("GetDiscoverDevInfoListAction json error", e);
            invokeFailureResult("900000", "\u6267\u884c\u5931\u8d25");
            // The return stops a success result from following the failure.
            return;
        }
        invokeSuccessResult(array);
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }
}
