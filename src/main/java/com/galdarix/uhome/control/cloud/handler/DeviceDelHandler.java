/*
 * Handles a device-removal notify from the cloud module: it forwards the error number and reason
 * to CloudEventDispatcher.notifyDeviceValueChanged and then drops the device from
 * DeviceListCacheManager.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import app.cloud.DeviceListCacheManager;
import com.galdarix.uhome.control.cloud.json.notify.DeviceDelNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * 设备删除通知处理handler
 */
public class DeviceDelHandler extends NotifyHandler
{
    @Override
    public void handleReceive(final BasicNotify notify)
    {
        DeviceDelNotify deviceDelNotify = (DeviceDelNotify)notify;

        // Notifies from any other module are ignored; calling equals on the literal keeps a null
        // module from throwing.
        if (!"cloud".equals(deviceDelNotify.getModule()))
        {
            return;
        }

        CloudEventDispatcher.getInstance().notifyDeviceValueChanged(deviceDelNotify.getDevId(),
                deviceDelNotify.getErrNo(), deviceDelNotify.getReason());
        DeviceListCacheManager.removeDevice(deviceDelNotify.getDevId());

        uSDKLogger.d("notify cloud device del (deviceId = %s, errNo = %d, reason = %d",
                deviceDelNotify.getDevId(), deviceDelNotify.getErrNo(),deviceDelNotify.getReason());
    }
}
