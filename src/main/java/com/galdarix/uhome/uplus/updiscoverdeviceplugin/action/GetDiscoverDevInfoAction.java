/*
 * Handles one plugin call. It validates "deviceId", searches the provider with only that field
 * set, and answers with the adapter's JSON of the first match. Each path ends in exactly one
 * success or failure result.
 */
package com.galdarix.uhome.uplus.updiscoverdeviceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverSearchInfo;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.UpDiscoverDevicePluginManager;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.adapter.DiscoverDevInfoAdapter;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.log.UpDiscoverDevicePluginLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One discovered device by "deviceId": the first match of the discovery list, no data when none.
 */
public class GetDiscoverDevInfoAction extends UpDiscoverDevicePluginAction {

    public static final String ACTION_NAME = "GetDevInfoForDiscoverPlugin";

    public GetDiscoverDevInfoAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String action, JSONObject jsonObject, Activity activity) {
        super.execute(action, jsonObject, activity);
        // optString yields an empty string when the key is absent, so missing and empty ids take
        // the same path.
        String deviceId = jsonObject.optString("deviceId");
        if (deviceId.isEmpty()) {
            // The call fails before any search is made.
            invokeFailureResult("900003", "\u975e\u6cd5\u53c2\u6570\u9519\u8bef");
            return;
        }
        // The other four search fields are null, leaving them unconstrained.
        List<DiscoverDevInfo> found = UpDiscoverDevicePluginManager.getInstance().getDiscoverDeviceProvider()
                .getDiscoverDevInfo(new DiscoverSearchInfo(deviceId, null, null, null, null));
        try {
            // No match still counts as success, with no data. Extra matches are ignored.
            invokeSuccessResult(found.isEmpty() ? null : DiscoverDevInfoAdapter.execute(found.get(0)));
        } catch (JSONException e) {
            // A conversion error is logged and reported as failure instead of success.
            UpDiscoverDevicePluginLog.logger().error("GetDiscoverDevInfoAction json error", e);
            invokeFailureResult("900000", "\u6267\u884c\u5931\u8d25");
        }
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }
}
