/*
 * Handles setScreenSecureForAction by turning FLAG_SECURE on or off for the activity's window,
 * which on Android keeps the window's content out of screenshots and non-secure displays. The
 * boolean "secure" decides between addFlags and clearFlags on the provider from
 * UpSystemPluginManager, and success carries no data.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.action;

import android.app.Activity;
import android.view.WindowManager;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.log.UpSystemLog;

import org.json.JSONObject;

public class ScreenSecureAction extends UpSystemPluginAction {

    private static final String TAG = ScreenSecureAction.class.getSimpleName();

    public static final String ACTION = "setScreenSecureForAction";

    public ScreenSecureAction(PluginPlatform pluginPlatform) {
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
            String arguments = parameters.toString();
            UpSystemLog.logger().debug(TAG + "execute arguments:" + arguments);

            if (parameters.getBoolean("secure")) {
                UpSystemPluginManager.getInstance().getiProvider().addFlags(activity,WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                UpSystemPluginManager.getInstance().getiProvider().clearFlags(activity,WindowManager.LayoutParams.FLAG_SECURE);
            }

            invokeSuccessResult(null);
        } catch (Exception e) {
            // Reached when "secure" is absent or not a boolean, or when the provider throws. The
            // parameters are serialized again here because the local copy is scoped to the try.
            invokeIllegalEmptyResultH5(parameters.toString(), null);
        }
    }
}
