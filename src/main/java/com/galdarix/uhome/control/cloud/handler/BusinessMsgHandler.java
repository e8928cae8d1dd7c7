/*
 * Forwards the binding report carried in a business message to every CloudEventDispatcher listener
 * as one onDeviceProfile call, then logs the notification.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.BusinessMsgNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class BusinessMsgHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {
        BusinessMsgNotify bindNotify = (BusinessMsgNotify) notify;

        // Each of the six values is read through getInfo().getBindingReport(), so a null info or
        // report throws NullPointerException before anything is dispatched. Listeners get dev,
        // upid, upCodeT, status, errNo and bindSn in that order.
        CloudEventDispatcher.getInstance().notifyDeviceMultiChanged(bindNotify.getInfo().getBindingReport().getDev(),
                bindNotify
                .getInfo().getBindingReport().getUpid(),
                bindNotify.getInfo().getBindingReport().getUpCodeT(),
                bindNotify.getInfo().getBindingReport().getStatus(),
                bindNotify.getInfo().getBindingReport().getErrNo(),
                bindNotify.getInfo().getBindingReport().getBindSn());

        uSDKLogger.d("notify business msg %s", bindNotify);
    }
}
