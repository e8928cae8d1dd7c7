/*
 * Handles the refreshUserForUser call. Unless the user is logged out, it asks the user domain to
 * refresh the user and relays the asynchronous outcome as an empty success or as a failure with
 * the result's extra code and info.
 */
package com.galdarix.uhome.uplus.plugin.upuserplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upuserplugin.UpPluginUserManager;

import org.json.JSONObject;

public class RefreshUserAction extends UpUserPluginAction {

    public static final String ACTION = "refreshUserForUser";

    public RefreshUserAction(PluginPlatform mPluginPlatform) {
        super(mPluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        UpUserDomain upUserDomain = UpPluginUserManager.getInstance().getUpUserDomain();
        // Only LOGGED_OUT is rejected, so a call made while LOGGING_IN still triggers a refresh.
        if (upUserDomain.getLoginState() == UpUserLoginState.LOGGED_OUT) {
            throwableConsumer(getUserNotLoginException());
            return;
        }
        upUserDomain.refreshUser(true, result -> {

            if (result.isSuccessful()) {
                invokeSuccessResult(null);
            } else {
                invokeFailureResult(result.getExtraCode(), result.getExtraInfo());
            }

        });

    }

}
