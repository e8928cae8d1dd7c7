/*
 * Converts the page's "configTypeList" array into DiscoverDeviceConfigType values and starts the
 * scan through the provider. It then reports success at once, without waiting for any device.
 */
package com.galdarix.uhome.uplus.updiscoverdeviceplugin.action;

import android.app.Activity;
import android.content.Context;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDeviceConfigType;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.UpDiscoverDevicePluginManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the discovery of configurable devices; "configTypeList" (constant names of
 * DiscoverDeviceConfigType) narrows the kinds of device, none keeps the last list.
 */
public class StartScanAction extends UpDiscoverDevicePluginAction {

    public static final String ACTION_NAME = "StartScanForDiscoverPlugin";

    public StartScanAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String action, JSONObject jsonObject, Activity activity) {
        super.execute(action, jsonObject, activity);
        // Stays null when the key is absent. A present but empty array gives an empty list
        // instead, and the provider receives the difference.
        List<DiscoverDeviceConfigType> configTypeList = null;
        JSONArray types = jsonObject.optJSONArray("configTypeList");
        if (types != null) {
            configTypeList = new ArrayList<>();
            for (int i = 0; i < types.length(); i++) {
                try {
                    // valueOf needs an exact, case-sensitive constant name; a non-string element
                    // is turned into its text first. One unknown name, such as "X", fails the
                    // whole call and no scan starts.
                    configTypeList.add(DiscoverDeviceConfigType.valueOf(types.optString(i)));
                } catch (IllegalArgumentException e) {
                    invokeFailureResult("900003", "\u975e\u6cd5\u53c2\u6570\u9519\u8bef");
                    return;
                }
            }
        }
        // a page of an engine without an activity scans with the app's context
        Context context = activity != null ? activity
                : UpDiscoverDevicePluginManager.getInstance().getDiscoverManager().getAppContext().getContext();
        // The scan is started before success is returned, so any exception from startScan skips
        // the result.
        UpDiscoverDevicePluginManager.getInstance().getDiscoverDeviceProvider().startScan(context, configTypeList);
        invokeSuccessResult(null);
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }
}
