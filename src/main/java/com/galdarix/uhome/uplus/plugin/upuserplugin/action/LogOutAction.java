/*
 * Handles the logOutForUser call by asking the user domain to log out and, once its callback
 * fires, reporting success with no data. No arguments or login state are checked beforehand.
 */
package com.galdarix.uhome.uplus.plugin.upuserplugin.action;

import android.app.Activity;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upuserplugin.UpPluginUserManager;

import org.json.JSONObject;

public class LogOutAction extends UpUserPluginAction {

    public static final String ACTION = "logOutForUser";

    public LogOutAction(PluginPlatform mPluginPlatform) {
        super(mPluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        UpPluginUserManager.getInstance().getUpUserDomain().logOut(new UpBaseCallback<String>() {
            @Override
            public void onResult(UpBaseResult<String> upBaseResult) {
                // The callback's result is ignored, so the caller sees success whatever logOut
                // reports.
                invokeSuccessResult(null);
            }
        });

    }
}
