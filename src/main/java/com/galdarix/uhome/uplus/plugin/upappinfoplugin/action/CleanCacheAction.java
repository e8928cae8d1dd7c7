/*
 * Handles the clean-cache plugin call by asking the manager's provider to clear the application
 * cache, then replying with a success result that carries no value.
 */
package com.galdarix.uhome.uplus.plugin.upappinfoplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.cachemanage.ICleanCacheCallBack;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upappinfoplugin.UpAppInfoPluginManager;

import org.json.JSONObject;

public class CleanCacheAction extends UpAppInfoPluginAction {
    public static final String ACTION = "cleanCacheForAppInfo";

    public CleanCacheAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        super.execute(action, params, activity);
        UpAppInfoPluginManager.getInstance().getiProvider().cleanApplicationCache(activity, true, new ICleanCacheCallBack() {
            @Override
            public void onCleanCacheFinish() {
                // Runs only when the provider calls the finish callback, which may be after
                // execute has returned; no reply is sent before that.
                invokeSuccessResult(null);
            }
        });
    }
}
