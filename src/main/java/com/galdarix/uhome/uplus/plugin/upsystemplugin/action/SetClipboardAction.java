/*
 * Handles setClipboardForAction by passing the "value" string from the parameters to the
 * provider's setClipboardValue for the given activity, then reporting success with no data.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.log.UpSystemLog;

import org.json.JSONObject;

public class SetClipboardAction extends UpSystemPluginAction {


    private static final String TAG = SetClipboardAction.class.getSimpleName();

    public static final String ACTION = "setClipboardForAction";

    public SetClipboardAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject parameters, Activity activity) {
        super.execute(pluginUnid, parameters, activity);

        String arguments = parameters.toString();
        UpSystemLog.logger().debug(TAG + "execute arguments:" + arguments);

        try {
            // optString yields an empty string when "value" is missing, so a call without it still
            // goes through and writes empty text.
            String value = parameters.optString("value");
            UpSystemPluginManager.getInstance().getiProvider().setClipboardValue(activity, value);
            invokeSuccessResult(null);
        } catch (Exception e) {
            UpSystemLog.logger().warn(TAG + " err: ", e.getMessage());
            // A thrown exception becomes a generic failure whose data is the exception message,
            // rather than an illegal-argument result.
            invokeFailureResult(e.getMessage());
        }
    }
}
