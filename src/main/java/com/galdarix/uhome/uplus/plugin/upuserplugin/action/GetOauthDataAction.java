/*
 * Handles the getOauthDataForUser call. When the user is logged in, it converts the domain's auth
 * data into a JSON object and returns it. Otherwise it reports one error for a login in progress
 * and another for a logged-out user. A JSON conversion failure is reported as a generic failure
 * with a fixed message.
 */
package com.galdarix.uhome.uplus.plugin.upuserplugin.action;

import android.app.Activity;

import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upuserplugin.UpPluginUserManager;
import com.galdarix.uhome.uplus.plugin.upuserplugin.util.UpUserDomainJsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOauthDataAction extends UpUserPluginAction {

    public static final String ACTION = "getOauthDataForUser";

    public GetOauthDataAction(PluginPlatform mPluginPlatform) {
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
        UpUserLoginState curLoginState = upUserDomain.getLoginState();
        // Three-way branch on a single read of the state: LOGGED_IN returns the data, LOGGING_IN
        // gets the logining error, and every other state gets the not-logged-in error.
        if (curLoginState == UpUserLoginState.LOGGED_IN) {
            AuthData authData = upUserDomain.getAuthData();
            try {
                JSONObject authDataJsonObject = UpUserDomainJsonHelper.authDataToJsonObject(authData);
                invokeSuccessResult(authDataJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                invokeFailureResult(UpBaseCode.FAILURE, "JSON转换错误");
            }
        } else if (curLoginState == UpUserLoginState.LOGGING_IN) {
            throwableConsumer(getLoginingException());
        } else {
            throwableConsumer(getUserNotLoginException());
        }

    }

}
