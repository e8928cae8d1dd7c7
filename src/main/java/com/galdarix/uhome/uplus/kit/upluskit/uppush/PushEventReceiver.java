package com.galdarix.uhome.uplus.kit.upluskit.uppush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitLog;
import com.galdarix.uhome.uplus.kit.upluskit.helper.UPNotifyHelper;
import com.galdarix.uhome.uppush.model.UpPushMessage;

/**
 * Takes the push messages the push center hands to the app (local broadcast NEW_MESSAGE, extra
 * "MESSAGE") and passes a message that names an api type on to the app's modules as a common
 * event: the api type is the message name, the raw message its data.
 */
public class PushEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TextUtils.equals(intent.getAction(), "com.galdarix.uhome.uplus.message.intent.NEW_MESSAGE")) {
            return;
        }
        String msgStr = intent.getStringExtra("MESSAGE");
        UpPushMessage message = UpPushMessage.build(msgStr);
        UPlusKitLog.logger().info("PushEventReceiver receive message: {}", message);
        if (message == null || message.getBody() == null || message.getBody().getExtData() == null
                || message.getBody().getExtData().getApi() == null) {
            return;
        }
        String apiType = message.getBody().getExtData().getApi().getApiType();
        if (!TextUtils.isEmpty(apiType)) {
            new UPNotifyHelper(context).notifyMessage(apiType, msgStr);
        }
    }
}
