/*
 * Handles setStatusBarStyleForSystem by validating "barStyle" and forwarding it to the provider's
 * setStatusBarStyle. Success carries an empty string as data.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager;

import org.json.JSONObject;

public class StatusBarStyleAction extends UpSystemPluginAction {

    public static final String ACTION = "setStatusBarStyleForSystem";

    public StatusBarStyleAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject parameters, Activity activity) {
        super.execute(pluginUnid, parameters, activity);
        int style = -1;
        try {
            // A missing or non-integer barStyle gives -1. The check below rejects it along with
            // every value other than 0 and 1; for example, 2 yields an H5 illegal-argument result
            // with the message given.
            style = parameters.optInt("barStyle", -1);
        } catch (Exception e) {
            //ignore
        }

        if (style != 0 && style != 1) {
            invokeIllegalEmptyResultH5(parameters.toString(), "The style param must be passed, and can only be 0 and 1");
            return;
        }

        UpSystemPluginManager.getInstance().getiProvider().setStatusBarStyle(activity, style);

        invokeSuccessResult("");
    }
}
