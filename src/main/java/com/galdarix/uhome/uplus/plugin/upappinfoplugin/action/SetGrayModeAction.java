/*
 * Sets the app-wide gray mode from the boolean grayMode parameter through AppUtils, then replies
 * with an empty success result.
 */
package com.galdarix.uhome.uplus.plugin.upappinfoplugin.action;

import android.app.Activity;

import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import org.json.JSONObject;

public class SetGrayModeAction extends UpAppInfoPluginAction {
    public static final String ACTION = "setGrayModeForAppInfo";
    private static final String TAG = "SetGrayModeAction";

    public SetGrayModeAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        super.execute(action, params, activity);
        boolean isGrayMode;
        try {
            // getBoolean throws when params is null, the key is missing, or the value is neither a
            // boolean nor a "true"/"false" string. In those cases the mode is left unchanged and a
            // parameter error is sent.
            isGrayMode = params.getBoolean("grayMode");
        } catch (Exception e) {
            invokeIllegalEmptyResultFlutter(params == null ? null : params.toString());
            return;
        }
        AppUtils.setGrayMode(isGrayMode);
        invokeSuccessResult(null);
    }
}
