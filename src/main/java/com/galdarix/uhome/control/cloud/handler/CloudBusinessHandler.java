/*
 * Passes the info string of a cloud business notification to
 * CloudEventDispatcher.notifyDeviceLoaded and logs it.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.CloudBusinessNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class CloudBusinessHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {
        CloudBusinessNotify businessNotify = (CloudBusinessNotify) notify;

        // notifyDeviceLoaded hands this value to each listener's onDeviceRemoved, so a listener
        // sees it only through that callback.
        CloudEventDispatcher.getInstance().notifyDeviceLoaded(businessNotify.getInfo());

        uSDKLogger.d("notify cloud business msg %s", businessNotify.getInfo());
    }
}
