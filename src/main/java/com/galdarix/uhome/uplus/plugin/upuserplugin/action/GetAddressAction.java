/*
 * Handles the getAddressesForUser call. For a logged-in user it asks for a fresh address list and,
 * when the refresh succeeds, converts the returned addresses into a JSON array for the caller. A
 * failed refresh is passed through with its extra code and info, and a JSON conversion error is
 * reported as a generic failure.
 */
package com.galdarix.uhome.uplus.plugin.upuserplugin.action;

import android.app.Activity;

import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upuserplugin.UpPluginUserManager;
import com.galdarix.uhome.uplus.plugin.upuserplugin.util.UpUserDomainJsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAddressAction extends UpUserPluginAction {

    public static final String ACTION = "getAddressesForUser";

    public GetAddressAction(PluginPlatform mPluginPlatform) {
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
        // No arguments are read, so only the login state can reject the call.
        if (upUserDomain.getLoginState() != UpUserLoginState.LOGGED_IN) {
            throwableConsumer(getUserNotLoginException());
            return;
        }

        upUserDomain.getUser().refreshAddressList(result -> {

            try {
                if (result.isSuccessful()) {
                    // Starts as an empty array, so a successful refresh with null data still
                    // returns [] rather than null.
                    JSONArray addrsArray = new JSONArray();
                    if (result.getExtraData() != null) {
                        addrsArray = UpUserDomainJsonHelper.convertUserAddrList(result.getExtraData());
                    }
                    invokeSuccessResult(addrsArray);
                } else {
                    invokeFailureResult(result.getExtraCode(), result.getExtraInfo());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Conversion errors are mapped to UpBaseCode.FAILURE with a fixed message instead
                // of escaping the callback.
                invokeFailureResult(UpBaseCode.FAILURE, "JSON转换错误");
            }

        });

    }
}
