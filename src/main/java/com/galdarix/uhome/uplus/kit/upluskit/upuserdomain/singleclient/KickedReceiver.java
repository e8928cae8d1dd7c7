/*
 * Listens for the push center's new-message broadcast and, when a message's api type is the
 * kick-out type and the user is logging in or logged in, logs the user out. ForceLogoutActivity
 * starts only from the logout callback and only on success, so a failed logout starts nothing.
 */
package com.galdarix.uhome.uplus.kit.upluskit.upuserdomain.singleclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitLog;
import com.galdarix.uhome.uppush.model.UpPushMessage;

/**
 * 用户被踢消息接收器：账号在别的设备登录后，Push透传消息通知本机下线，登出后显示ForceLogoutActivity。
 */
public class KickedReceiver extends BroadcastReceiver {

    public static final String UPLUS_USER_KICKED_OUT = "UPLUS_USER_KICKED_OUT";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TextUtils.equals(intent.getAction(), "com.galdarix.uhome.uplus.message.intent.NEW_MESSAGE")) {
            return;
        }
        // Parsing and the user-domain calls share one catch, so a bad message or a failing call is
        // logged instead of escaping onReceive.
        try {
            UpPushMessage msg = UpPushMessage.build(intent.getStringExtra("MESSAGE"));
            if (isKickedMessage(msg) && isLoginState()) {
                UPlusKitLog.logger().warn("KickedReceiver user kicked out");
                UpUserDomainInjection.provideUserDomain().logOut((UpBaseCallback.StringCallback) result -> {
                    if (result.isSuccessful()) {
                        Intent forceLogout = new Intent(context, ForceLogoutActivity.class);
                        // The flag lets startActivity work from a context that is not an activity,
                        // such as the one a receiver usually gets.
                        forceLogout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(forceLogout);
                    }
                });
            }
        } catch (Exception e) {
            UPlusKitLog.logger().error("KickedReceiver error: ", e);
        }
    }

    private boolean isLoginState() {
        UpUserLoginState loginState = UpUserDomainInjection.provideUserDomain().getLoginState();
        // LOGGING_IN counts as logged in, so a kick-out during login also logs out; in any other
        // state the message does nothing.
        return loginState.equals(UpUserLoginState.LOGGING_IN) || loginState.equals(UpUserLoginState.LOGGED_IN);
    }

    private boolean isKickedMessage(UpPushMessage message) {
        // Each link of the body, ext data and api chain is checked for null, so a partial message
        // is never a kick-out; the api type must match exactly.
        return message != null
                && message.getBody() != null
                && message.getBody().getExtData() != null
                && message.getBody().getExtData().getApi() != null
                && TextUtils.equals(message.getBody().getExtData().getApi().getApiType(), UPLUS_USER_KICKED_OUT);
    }
}
