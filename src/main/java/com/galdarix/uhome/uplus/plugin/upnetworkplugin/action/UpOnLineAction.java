/*
 * Answers at once, on the calling thread, whether the device is online. It wraps the helper's
 * boolean as {"isOnline": ...} in a success result.
 */
package com.galdarix.uhome.uplus.plugin.upnetworkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.UpPluginNetworkHelper;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.log.Log;

import org.json.JSONObject;

public class UpOnLineAction extends UpNetworkPluginAction {
    private static final String TAG = UpOnLineAction.class.getSimpleName();
    public static final String ACTION = "isOnlineForNetwork";

    public UpOnLineAction(PluginPlatform nativePlatform) {
        super(nativePlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String platform, JSONObject params, Activity activity) {
        super.execute(platform, params, activity);
        boolean isOnline = UpPluginNetworkHelper.isOnline(activity);
        JSONObject data = new JSONObject();
        try {
            data.put("isOnline", isOnline);
        } catch (Exception e) {
            Log.logger().error(TAG + "  UpOnLineAction Exception: " + e.getMessage());
        }

        // Success is returned even if the put threw, and in that case data is an empty object.
        onResult(createSuccessResult(data));
    }

}
