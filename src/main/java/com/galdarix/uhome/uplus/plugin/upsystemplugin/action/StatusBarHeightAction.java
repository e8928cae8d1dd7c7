/*
 * Handles getStatusBarHeightForAction by asking the provider for the activity's status bar height
 * and returning it as {"height": n} in a success result.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.log.UpSystemLog;

import org.json.JSONObject;

public class StatusBarHeightAction extends UpSystemPluginAction {

    private static final String TAG = StatusBarHeightAction.class.getSimpleName();

    public static final String ACTION = "getStatusBarHeightForAction";

    public StatusBarHeightAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject parameters, Activity activity) {
        super.execute(pluginUnid, parameters, activity);

        // Starts at 0 so that, if the provider throws, the error is only logged and the caller
        // still gets a success result with height 0 instead of a failure.
        int statusHeight = 0;

        try {
            statusHeight = UpSystemPluginManager.getInstance().getiProvider().getStatusHeight(activity);
        } catch (Exception e) {
            UpSystemLog.logger().error(TAG + "execute err: " + e.getMessage());
        }

        invokeSuccessResult(genDataObj("height", statusHeight));
    }
}
