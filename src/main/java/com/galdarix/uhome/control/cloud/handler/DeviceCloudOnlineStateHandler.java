/*
 * Handles a cloud online-state notify. The dispatcher receives the device's online flag through
 * notifyDeviceOffline, and DeviceListCacheManager stores the same flag, so the cached list matches
 * what listeners were told.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import app.cloud.DeviceListCacheManager;
import com.galdarix.uhome.control.cloud.json.notify.DeviceCloudOnlineStateNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceCloudOnlineStateHandler extends NotifyHandler
{
    @Override
    public void handleReceive(final BasicNotify notify)
    {
        DeviceCloudOnlineStateNotify onlineState = (DeviceCloudOnlineStateNotify)notify;

        CloudEventDispatcher.getInstance().notifyDeviceOffline(onlineState.getDevId(), onlineState.getIsOnline());
        DeviceListCacheManager.updateDeviceState(onlineState.getDevId(), onlineState.getIsOnline());

        uSDKLogger.d("Notify device cloud online state %s", onlineState);
    }
}
