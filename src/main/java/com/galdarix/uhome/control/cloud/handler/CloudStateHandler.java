/*
 * Turns a cloud state notification into an onDeviceFlag call for every CloudEventDispatcher
 * listener, then logs it twice, through d and must.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.CloudStateNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class CloudStateHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {
        CloudStateNotify stateNotify = (CloudStateNotify) notify;

        // The state value fills notifyDeviceUpdated's deviceId argument, and errNo fills its
        // status argument.
        CloudEventDispatcher.getInstance().notifyDeviceUpdated(stateNotify.getState(), stateNotify.getErrNo());

        uSDKLogger.d("notify cloud state msg %s", stateNotify);
        uSDKLogger.must("notify cloud state msg " + stateNotify);
    }
}
