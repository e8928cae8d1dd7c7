/*
 * Republishes each device authentication success notification on the message queue topic
 * "device_authentication_success_notify". The device id is the sub-topic and the notification
 * object is the payload, and this runs on the caller's thread.
 */
package app.listener;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.json.notify.DeviceAuthenticationNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

public class DeviceAuthHandler extends NotifyHandler {
    @Override
    public void handleReceive(BasicNotify notify) {
        final DeviceAuthenticationNotify dan = (DeviceAuthenticationNotify) notify;
        uSDKLogger.d("notify device %s authentication success %s", dan.getDevId(), dan);

        UHomeMq.obtainTopic("device_authentication_success_notify").subTopic(dan.getDevId()).obj(dan).send();
    }
}
