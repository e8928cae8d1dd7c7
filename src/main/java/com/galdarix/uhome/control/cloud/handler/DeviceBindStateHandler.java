/*
 * Handles a bind-state notify by passing its state and state code to
 * DeviceStateNotifier.notifyAllDevicesChanged, a call that carries no device id, and then logs the
 * whole notify.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.DeviceBindStateNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceBindStateHandler extends NotifyHandler
{
    @Override
    public void handleReceive(final BasicNotify notify)
    {
        //绑定状态改变通知
        DeviceBindStateNotify stateNotify = (DeviceBindStateNotify)notify;

        DeviceStateNotifier.getInstance().notifyAllDevicesChanged(stateNotify.getState(), stateNotify.getStateCode());

        uSDKLogger.d("notify device bind state msg: %s", notify);
    }
}
