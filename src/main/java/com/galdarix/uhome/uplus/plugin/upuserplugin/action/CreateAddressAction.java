/*
 * Handles the createAddressForUser plugin call. It rejects a missing argument object or a user who
 * is not fully logged in, converts the JSON arguments into address arguments and asks the
 * logged-in user to create the address. The outcome arrives asynchronously and is reported back
 * through the base action's success or failure callbacks.
 */
package com.galdarix.uhome.uplus.plugin.upuserplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.foundation.operator.args.UserAddrArgs;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upuserplugin.UpPluginUserManager;
import com.galdarix.uhome.uplus.plugin.upuserplugin.util.UpUserDomainJsonHelper;

import org.json.JSONObject;

public class CreateAddressAction extends UpUserPluginAction {

    public static final String ACTION = "createAddressForUser";

    public CreateAddressAction(PluginPlatform mPluginPlatform) {
        super(mPluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        // Only a null object is rejected here, and field content is left to the JSON helper, so an
        // empty object still goes on to the login check.
        if (args == null) {
            throwableConsumer(getIllegalArgumentException());
            return;
        }
        UpUserDomain upUserDomain = UpPluginUserManager.getInstance().getUpUserDomain();

        // LOGGING_IN counts as not logged in, so getUser is reached only in the LOGGED_IN state.
        if (upUserDomain.getLoginState() != UpUserLoginState.LOGGED_IN) {
            throwableConsumer(getUserNotLoginException());
            return;
        }

        UserAddrArgs addrArgs = UpUserDomainJsonHelper.parseJsonToUserAddrArgs(args);
        upUserDomain.getUser().createAddress(addrArgs, result -> {

            if (result.isSuccessful()) {
                invokeSuccessResult(null);
            } else {
                // Failure passes the result's extra code and info through unchanged, while success
                // carries no payload.
                invokeFailureResult(result.getExtraCode(), result.getExtraInfo());
            }

        });

    }

}
