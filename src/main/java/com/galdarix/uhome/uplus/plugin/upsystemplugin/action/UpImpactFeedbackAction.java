package com.galdarix.uhome.uplus.plugin.upsystemplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager;

import org.json.JSONObject;

/**
 * @description: 系统震动
 */
public class UpImpactFeedbackAction extends UpSystemPluginAction {

    private static final String TAG = UpImpactFeedbackAction.class.getSimpleName();
    public static final String ACTION = "ImpactFeedBackForSystem";

    public UpImpactFeedbackAction(PluginPlatform pluginPlatform) {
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
            // Parameters are not read, so every call vibrates. If vibrate throws, a stack trace is
            // printed and a failure result is sent back.
            UpSystemPluginManager.getInstance().getiProvider().vibrate(activity);
            invokeSuccessResult(null);
        } catch (Exception e) {
            e.printStackTrace();
            invokeFailureResult(null);
        }
    }

}
