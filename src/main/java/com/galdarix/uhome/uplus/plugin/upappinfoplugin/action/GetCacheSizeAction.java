/*
 * Answers the cache-size plugin call by passing the provider's getCacheSize result for the calling
 * activity straight back as the success value. It reads no parameters and has no error reply of
 * its own.
 */
package com.galdarix.uhome.uplus.plugin.upappinfoplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upappinfoplugin.UpAppInfoPluginManager;

import org.json.JSONObject;

public class GetCacheSizeAction extends UpAppInfoPluginAction {

    public static final String ACTION = "getCacheSizeForAppInfo";

    public GetCacheSizeAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        super.execute(action, params, activity);
        invokeSuccessResult(UpAppInfoPluginManager.getInstance().getiProvider().getCacheSize(activity));
    }
}
