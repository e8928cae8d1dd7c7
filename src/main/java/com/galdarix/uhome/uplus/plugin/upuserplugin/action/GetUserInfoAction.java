/*
 * Handles the getUserInfoForUser call by returning the current user's info as JSON, fetching it
 * first when the user object holds none. execute checks the login state and the user, then either
 * answers at once through invokeUserResult or starts refreshUserInfo. The refresh callback goes
 * through invokeRefreshResult, which re-reads the user before answering. The JSON shape depends on
 * the plugin platform.
 */
package com.galdarix.uhome.uplus.plugin.upuserplugin.action;

import android.app.Activity;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.user.UserInfo;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upuserplugin.UpPluginUserManager;
import com.galdarix.uhome.uplus.plugin.upuserplugin.util.UpUserDomainJsonHelper;

import org.json.JSONObject;

public class GetUserInfoAction extends UpUserPluginAction {

    public static final String ACTION = "getUserInfoForUser";

    public GetUserInfoAction(PluginPlatform mPluginPlatform) {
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
        // Only LOGGED_OUT is rejected, so a call made while LOGGING_IN continues to the user
        // lookup below.
        if (upUserDomain.getLoginState() == UpUserLoginState.LOGGED_OUT) {
            throwableConsumer(getUserNotLoginException());
        } else {
            User user = upUserDomain.getUser();
            if (user == null) {
                throwableConsumer(getUserDataNotCompletedException());
                return;
            }
            UserInfo userInfo = user.getInfo();
            if (userInfo != null) {
                invokeUserResult(upUserDomain, userInfo);
            } else {
                user.refreshUserInfo(new UpBaseCallback<UserInfo>() {
                    @Override
                    public void onResult(UpBaseResult<UserInfo> upBaseResult) {
                        // The refresh result is not inspected; success is judged by re-reading the
                        // user and its info afterwards.
                        invokeRefreshResult(upUserDomain);
                    }
                });
            }
        }
    }

    /**
     * Reports the user-data-not-completed error when either the user or its info is still null
     * after the refresh, and otherwise delegates to invokeUserResult.
     */
    private void invokeRefreshResult(UpUserDomain upUserDomain) {
        User user = upUserDomain.getUser();
        if (user == null || user.getInfo() == null) {
            throwableConsumer(getUserDataNotCompletedException());
            return;
        }
        UserInfo userInfo = user.getInfo();
        invokeUserResult(upUserDomain, userInfo);
    }

    private void invokeUserResult(UpUserDomain upUserDomain, UserInfo userInfo) {
        JSONObject res = null;
        try {
            // On the Nebula platform the JSON is built from both the auth data and the info, while
            // other platforms get the info alone.
            if (getPluginPlatform() == PluginPlatform.Nebula) {
                res = UpUserDomainJsonHelper.nebulaUserInfoToJsonObj(upUserDomain.getAuthData(), userInfo);
            } else {
                res = UpUserDomainJsonHelper.userInfoToJsonObject(userInfo);
            }
        } catch (Exception e) {
            // Any exception during conversion falls back to an empty JSON object, which is still
            // reported as success.
            e.printStackTrace();
            res = new JSONObject();
        }
        invokeSuccessResult(res);
    }

}
