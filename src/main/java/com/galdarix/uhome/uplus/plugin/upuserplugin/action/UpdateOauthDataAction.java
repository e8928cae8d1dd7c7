/*
 * Handles the updateOauthDataForUser call by copying token fields from the JSON arguments into a
 * fresh AuthDataArgs and handing it to the user domain's setAuthData. The value setAuthData
 * returns becomes the success payload. The method runs synchronously and checks neither the login
 * state nor whether any field is present.
 */
package com.galdarix.uhome.uplus.plugin.upuserplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.operator.args.AuthDataArgs;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upuserplugin.UpPluginUserManager;

import org.json.JSONObject;

public class UpdateOauthDataAction extends UpUserPluginAction {

    public static final String ACTION = "updateOauthDataForUser";

    public UpdateOauthDataAction(PluginPlatform mPluginPlatform) {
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
        // Each key is read with JsonUtil.optString and passed on as read. The JSON keys are
        // snake_case and map to differently named setters, for example expires_in goes to
        // setExpirationInSeconds and uhome_access_token goes to setUHomeToken.
        String accessToken = JsonUtil.optString(args, "access_token");
        String expires_in = JsonUtil.optString(args, "expires_in");
        String refresh_token = JsonUtil.optString(args, "refresh_token");
        String scope = JsonUtil.optString(args, "scope");
        String uhome_user_id = JsonUtil.optString(args, "uhome_user_id");
        String uc_user_id = JsonUtil.optString(args, "uc_user_id");
        AuthDataArgs authDataArgs = AuthDataArgs.create();
        authDataArgs.setAccessToken(accessToken);
        // The expiry is passed as the string read from the JSON and is not parsed here.
        authDataArgs.setExpirationInSeconds(expires_in);
        authDataArgs.setRefreshToken(refresh_token);
        authDataArgs.setScope(scope);
        authDataArgs.setUcUserId(uc_user_id);

        String token_type = JsonUtil.optString(args, "token_type");
        String uhome_access_token = JsonUtil.optString(args, "uhome_access_token");
        authDataArgs.setTokenType(token_type);
        authDataArgs.setUHomeToken(uhome_access_token);
        // uhome_user_id is read with the first group of keys but is set here, together with the
        // other uHome fields.
        authDataArgs.setUHomeUserId(uhome_user_id);

        String identify = JsonUtil.optString(args, "identify");
        String zoneInfo = JsonUtil.optString(args, "zoneInfo");
        authDataArgs.setIdentify(identify);
        authDataArgs.setZoneInfo(zoneInfo);

        // Whatever setAuthData returns is sent back as the success result, and this method has no
        // failure path.
        invokeSuccessResult(upUserDomain.setAuthData(authDataArgs));
    }

}
