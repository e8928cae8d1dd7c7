/*
 * Handles the getLoginStatusForUser call by reading the current login state and always answering
 * with a success object that holds two booleans, isLogin and isLogining. No arguments are used and
 * no state is changed.
 */
package com.galdarix.uhome.uplus.plugin.upuserplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upuserplugin.UpPluginUserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLoginStatusAction extends UpUserPluginAction {

    public static final String ACTION = "getLoginStatusForUser";

    public GetLoginStatusAction(PluginPlatform mPluginPlatform) {
        super(mPluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        UpUserLoginState curLoginState = UpPluginUserManager.getInstance().getUpUserDomain().getLoginState();
        JSONObject res = new JSONObject();
        try {
            // LOGGED_OUT gives false/false, LOGGING_IN gives false/true and LOGGED_IN gives
            // true/false. Any other value falls to the default and is treated as logged out.
            switch (curLoginState) {
                case LOGGED_OUT:
                    res.put("isLogin", false);
                    res.put("isLogining", false);
                    break;
                case LOGGING_IN:
                    res.put("isLogin", false);
                    res.put("isLogining", true);
                    break;
                case LOGGED_IN:
                    res.put("isLogin", true);
                    res.put("isLogining", false);
                    break;
                default:
                    res.put("isLogin", false);
                    res.put("isLogining", false);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached even after a JSONException, in which case the caller receives only the keys put
        // before the failure.
        invokeSuccessResult(res);
    }

}
