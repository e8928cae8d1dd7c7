/*
 * Handles the deleteAddressForUser call. It reads addressId from the arguments, rejects a blank id
 * or a user who is not logged in, then asks the user to delete that address and relays the
 * asynchronous outcome.
 */
package com.galdarix.uhome.uplus.plugin.upuserplugin.action;

import android.app.Activity;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upuserplugin.UpPluginUserManager;

import org.json.JSONObject;

public class DeleteAddressAction extends UpUserPluginAction {

    public static final String ACTION = "deleteAddressForUser";

    public DeleteAddressAction(PluginPlatform mPluginPlatform) {
        super(mPluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        // The id is checked before the login state, so a bad argument is reported even when nobody
        // is logged in.
        String addressId = JsonUtil.optString(args, "addressId");
        if (UpBaseHelper.isBlank(addressId)) {
            throwableConsumer(getIllegalArgumentException());
            return;
        }
        UpUserDomain upUserDomain = UpPluginUserManager.getInstance().getUpUserDomain();

        if (upUserDomain.getLoginState() != UpUserLoginState.LOGGED_IN) {
            throwableConsumer(getUserNotLoginException());
            return;
        }

        // The address is identified by its id alone, and no other field is read from args.
        upUserDomain.getUser().deleteAddress(addressId, result -> {

            if (result.isSuccessful()) {
                // Success returns no data, while failure forwards the result's extra code and
                // info.
                invokeSuccessResult(null);
            } else {
                invokeFailureResult(result.getExtraCode(), result.getExtraInfo());
            }

        });

    }

}
