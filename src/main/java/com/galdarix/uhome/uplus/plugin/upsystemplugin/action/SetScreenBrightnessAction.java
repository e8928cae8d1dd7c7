/*
 * Handles setScreenBrightnessForAction by reading "value" and clamping it into the 0 to 1 range
 * unless it is exactly -1, then handing it to the provider's setBrightness. Exactly one result is
 * sent: failure on any exception, otherwise success after the try.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.log.UpSystemLog;

import org.json.JSONObject;

public class SetScreenBrightnessAction extends UpSystemPluginAction {

    private static final String TAG = SetScreenBrightnessAction.class.getSimpleName();

    public static final String ACTION = "setScreenBrightnessForAction";

    public SetScreenBrightnessAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject parameters, Activity activity) {
        super.execute(pluginUnid, parameters, activity);

        try {
            // A missing or non-numeric value falls back to 0, which passes the clamp unchanged and
            // is set as the brightness.
            float value = (float) parameters.optDouble("value", 0);
            if (value == -1) {
                ///恢复默认亮度
                UpSystemPluginManager.getInstance().getiProvider().setBrightness(activity, value);
            } else {
                // value限制在0到1之间
                value = Math.max(0, Math.min(1, value));
                // For example, 1.5 becomes 1 and -0.3 becomes 0; only an exact -1 skips this
                // clamp.
                UpSystemPluginManager.getInstance().getiProvider().setBrightness(activity, value);
            }
        } catch (Exception e) {
            UpSystemLog.logger().error(TAG + "execute err: " + e.getMessage());
            invokeFailureResult(null);
            return;
        }

        invokeSuccessResult(null);
    }
}
