/*
 * Receives new-message push broadcasts, parses the MESSAGE extra into an UpPushMessage and acts
 * only on messages whose api type is the device-logout constant and whose params are not null. It
 * parses the params as JSON and logs the pushed client id next to the local one. If the user is
 * logged in or logging in, it logs the user out and, once logout succeeds, starts
 * UserLogoutActivity carrying the message. The client ids are only logged; the decision rests on
 * login state alone.
 */
package com.galdarix.uhome.uplus.kit.upluskit.upuserdomain.singleclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.util.ClientId;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitLog;
import com.galdarix.uhome.uppush.model.UpPushMessage;

import org.json.JSONObject;

/**
 * 强制下线相关消息接收器，这里接收Push透传消息数据，然后根据消息数据决定跳转到登录页面。
 */
public class UserLoginOutReceiver extends BroadcastReceiver {

    public static final String UPLUS_USER_LOG_OUT_OF_DEVICE = "UPLUS_USER_LOG_OUT_OF_DEVICE";
    public static final String DATA_EXTDATA_CLIENT_ID = "clientId";


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with any other action are ignored before the extra is read.
        if (!TextUtils.equals(action, "com.galdarix.uhome.uplus.message.intent.NEW_MESSAGE")) {
            return;
        }
        try {
            // A missing or unparsable MESSAGE extra fails inside this try block and is only
            // logged, so no logout happens.
            String msgStr = intent.getStringExtra("MESSAGE");

            UPlusKitLog.logger().warn("UserLoginOutReceiver MSG = " + msgStr);

            UpPushMessage msg = UpPushMessage.build(msgStr);
            if (isLoginOutMessage(msg)) {
                if(msg.getBody().getExtData().getApi().getParams() != null) {
                    UPlusKitLog.logger().warn("UserLoginOutReceiver isLoginOutMessage = true");
                    dealLoginOutMessage(context, msg);
                }
            }
        } catch (Exception e) {
            UPlusKitLog.logger().error("UserLoginOutReceiver error: ", e);
        }
    }


    // 处理强制下线消息推送，如有需要加载UserLogoutActivity显示提示框
    private void dealLoginOutMessage(final Context context, final UpPushMessage msg) {
        String paramString = msg.getBody().getExtData().getApi().getParams();
        try {
            JSONObject json = new JSONObject(paramString);
            // optString returns an empty string when the key is absent. If params is not valid
            // JSON, the JSONObject constructor throws and the catch below skips the logout.
            String receivingClientId = json.optString(DATA_EXTDATA_CLIENT_ID);     // 消息推送中的clientId
            String nativeClientId = ClientId.getInstance().get();

            boolean isLogin = isLoginState();

            UPlusKitLog.logger().warn("UserLoginOutReceiver checkUserLogin, native clientId is "
                    + nativeClientId
                    + ", receiving clientId=" + receivingClientId
                    + ", isLogin=" + isLogin);

            if (isLogin) {
                userLogoutToLoginPage(context, msg);
            }

        } catch (Exception e) {
            UPlusKitLog.logger().warn("UserLoginOutReceiver error: ", e);
        }
    }

    /** 用户判断是否是登录状态
     * <ol>
     *     <li>已登录</li>
     *     <li>登录中</li>
     * </ol>
     */
    private boolean isLoginState() {

        // A null login state makes equals throw. isLoginState is only called inside
        // dealLoginOutMessage's try block, so that case is logged and no logout happens.
        UpUserLoginState loginState = UpUserDomainInjection.provideUserDomain().getLoginState();

        // |-- 登录中与已登录均认为是登录状态
        return loginState.equals(UpUserLoginState.LOGGING_IN) || loginState.equals(UpUserLoginState.LOGGED_IN);
    }

    // 跳转账号登录页
    private void userLogoutToLoginPage(final Context context, final UpPushMessage message) {

        // The activity starts only after a successful logout; on a failed result nothing is shown.
        // The new thread waits 300 ms and then starts the activity from the receiver's context.
        // FLAG_ACTIVITY_NEW_TASK is needed because that context is not an Activity.
        // UserLogoutActivity reads the message back with getSerializableExtra.
        UpUserDomainInjection.provideUserDomain().logOut((UpBaseCallback.StringCallback) result -> {
            if (result.isSuccessful()) {
                new Thread(() -> {
                    try {
                        Thread.sleep(300);
                        Intent intent = new Intent(context, UserLogoutActivity.class);
                        intent.putExtra(UserLogoutActivity.INTENT_MESSAGE, message);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, "main-UserLoginOutReceiver").start();
            }
        });
    }

    // 判断是否是退出消息推送
    private boolean isLoginOutMessage(UpPushMessage message) {
        // Checks every link of the body, extData and api chain for null before comparing the api
        // type, so partial messages return false instead of throwing.
        return message != null
                && message.getBody() != null
                && message.getBody().getExtData() != null
                && message.getBody().getExtData().getApi() != null
                && TextUtils.equals(message.getBody().getExtData().getApi().getApiType(), UPLUS_USER_LOG_OUT_OF_DEVICE);
    }
}
