/*
 * Handles the plugin action that edits the logged-in user's profile. execute checks the login
 * state, whether the user refresh has completed, and that both the User and its UserInfo exist,
 * then builds a UserInfoArgs from the current info. Each profile key that is present in the
 * request JSON with a non-empty value is copied onto the args through an optString supplier and a
 * setter passed to updateUser. The args are then sent with modifyUserInfo, whose callback reports
 * success with no payload, or failure with the result's extra code and info.
 */
package com.galdarix.uhome.uplus.plugin.upuserplugin.action;

import android.app.Activity;

import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.operator.args.UserInfoArgs;
import com.galdarix.uhome.uplus.foundation.user.UserInfo;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upuserplugin.UpPluginUserManager;
import com.galdarix.uhome.uplus.plugin.upuserplugin.util.UpUserDomainJsonKeys.UserExtraKeys;

import org.json.JSONObject;

/**
 * 更新用户信息
 */
public class UpdateUserInfoAction extends UpUserPluginAction {

    public final static String ACTION = "updateUserInfoForUser";

    public UpdateUserInfoAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String actionName, JSONObject jsonObject, Activity activity) {
        // The base class handles the call first; each early return below reports through
        // throwableConsumer or invokeFailureResult and never reaches modifyUserInfo.
        super.execute(actionName, jsonObject, activity);

        UpUserDomain upUserDomain = UpPluginUserManager.getInstance().getUpUserDomain();
        // The checks run in this order: not logged in and not yet refreshed raise exceptions
        // through throwableConsumer, while a missing User or UserInfo gives a FAILURE result with
        // a fixed message.
        if (upUserDomain.getLoginState() != UpUserLoginState.LOGGED_IN) {
            throwableConsumer(getUserNotLoginException());
            return;
        }
        if (!upUserDomain.isRefreshUserCompleted()) {
            throwableConsumer(getUserDataNotCompletedException());
            return;
        }
        User user = upUserDomain.getUser();
        if (user == null) {
            invokeFailureResult(UpBaseCode.FAILURE, "User is NULL");
            return;
        }
        UserInfo userInfo = user.getInfo();
        if (userInfo == null) {
            invokeFailureResult(UpBaseCode.FAILURE, "UserInfo is NULL");
            return;
        }

        // A key that is absent from the request, or whose value is an empty string, leaves its
        // setter uncalled, so the args keep whatever create gave them and this action cannot blank
        // a field.
        JSONObject nullObj = new JSONObject();
        UserInfoArgs userInfoArgs = UserInfoArgs.create(userInfo);

        updateUser(userInfoArgs, optString(jsonObject, nullObj, UserExtraKeys.AVATAR_URL), UserInfoArgs::setAvatarUrl);
        updateUser(userInfoArgs, optString(jsonObject, nullObj, UserExtraKeys.BIRTHDAY), UserInfoArgs::setBirthday);
        updateUser(userInfoArgs, optString(jsonObject, nullObj, UserExtraKeys.EDUCATION), UserInfoArgs::setEducation);
        updateUser(userInfoArgs, optString(jsonObject, nullObj, UserExtraKeys.EXTRA_PHONE), UserInfoArgs::setExtraPhone);
        updateUser(userInfoArgs, optString(jsonObject, nullObj, UserExtraKeys.FAMILY_NUM), UserInfoArgs::setFamilyNum);
        updateUser(userInfoArgs, optString(jsonObject, nullObj, UserExtraKeys.GENDER), UserInfoArgs::setGender);
        updateUser(userInfoArgs, optString(jsonObject, nullObj, UserExtraKeys.GIVEN_NAME), UserInfoArgs::setGivenName);
        updateUser(userInfoArgs, optString(jsonObject, nullObj, UserExtraKeys.HEIGHT), UserInfoArgs::setHeight);
        updateUser(userInfoArgs, optString(jsonObject, nullObj, UserExtraKeys.WEIGHT), UserInfoArgs::setWeight);
        updateUser(userInfoArgs, optString(jsonObject, nullObj, UserExtraKeys.INCOME), UserInfoArgs::setIncome);
        // Marriage is sent as a boolean: "1" gives true, and any other non-empty string, such as
        // "0" or "yes", gives false.
        updateUser(userInfoArgs, optString(jsonObject, nullObj, UserExtraKeys.MARRIAGE), (userInfoArgs1, marriage) -> userInfoArgs1.setMarriage("1".equals(marriage)));
        updateUser(userInfoArgs, optString(jsonObject, nullObj, UserExtraKeys.NICKNAME), UserInfoArgs::setNickname);

        // Success returns null data; any other outcome passes the result's extra code and extra
        // info on as the failure.
        upUserDomain.getUser().modifyUserInfo(userInfoArgs, upBaseResult -> {
            if (upBaseResult.isSuccessful()) {
                invokeSuccessResult(null);
            } else {
                invokeFailureResult(upBaseResult.getExtraCode(), upBaseResult.getExtraInfo());
            }
        });
    }

    /**
     * Reads the value from the supplier and applies it only when it is non-null and its toString
     * is non-empty, so a request with "height": "" skips setHeight; the value is returned either
     * way.
     */
    private <T> T updateUser(UserInfoArgs userInfoArgs, Parameter<T> parameter, Action<T> action) {
        T obj = parameter.accept();
        if (obj != null && !obj.toString().isEmpty()) {
            action.apply(userInfoArgs, obj);
        }
        return obj;
    }

    /**
     * Setter applied to the args, written as a method reference such as UserInfoArgs::setNickname
     * or as a lambda that converts the value.
     */
    private interface Action<T> {
        void apply(UserInfoArgs userInfoArgs, T obj);
    }

    /**
     * Deferred source of one request value, read once inside updateUser.
     */
    private interface Parameter<T> {
        T accept();
    }

    /**
     * Builds a supplier that yields null when defaultJson is null or dataJson lacks the key, and
     * otherwise the string JsonUtil.optString reads for that key; nothing is read until updateUser
     * calls accept.
     */
    private Parameter<String> optString(final JSONObject dataJson, final JSONObject defaultJson, final String key) {
        return () -> defaultJson != null && isContainerKey(dataJson, key) ? JsonUtil.optString(dataJson, key) : null;
    }

    /**
     * A null JSON object is treated as lacking every key instead of throwing, so every field
     * update is skipped.
     */
    private boolean isContainerKey(JSONObject jsonObject, String key) {
        if (jsonObject != null) {
            return jsonObject.has(key);
        }
        return false;
    }
}
