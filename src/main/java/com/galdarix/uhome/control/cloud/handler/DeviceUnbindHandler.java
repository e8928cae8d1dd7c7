/*
 * Handles an unbind notify. The dispatcher gets the token and device id through
 * notifyDeviceStringChanged, the event is logged, and the device is then removed from
 * DeviceListCacheManager, so listeners are told before the cache entry disappears.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import app.cloud.DeviceListCacheManager;
import com.galdarix.uhome.control.cloud.json.notify.DeviceUnbindNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceUnbindHandler extends NotifyHandler
{
    @Override
    public void handleReceive(BasicNotify notify)
    {
        //解绑通知
        DeviceUnbindNotify unbindNotify = (DeviceUnbindNotify)notify;

        CloudEventDispatcher.getInstance().notifyDeviceStringChanged(unbindNotify.getToken(), unbindNotify.getDevId());

        uSDKLogger.d("notify device unbind msg: devId=%s", unbindNotify.getDevId());

        DeviceListCacheManager.removeDevice(unbindNotify.getDevId());
    }
}
