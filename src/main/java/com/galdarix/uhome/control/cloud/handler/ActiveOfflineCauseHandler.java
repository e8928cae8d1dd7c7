/*
 * Copies a device's active offline cause from a cloud notification into that device's cloud info.
 * The device is looked up through UHomeDeviceManager, and the value only lands in the device
 * record; no listener is told.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.ActiveOfflineCauseNotify;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class ActiveOfflineCauseHandler extends NotifyHandler {

    @Override
    public void handleReceive(final BasicNotify notify) {
        // The cast expects only ActiveOfflineCauseNotify here; any other BasicNotify subtype
        // throws ClassCastException.
        final ActiveOfflineCauseNotify deviceInfo = (ActiveOfflineCauseNotify) notify;
        final String deviceId = deviceInfo.getDeviceId();
        final int activeOfflineCause = deviceInfo.getActiveOfflineCause();

        UHomeDeviceInfo homeDeviceInfo = UHomeDeviceManager.getInstance().getInfoByDeviceId(deviceId);
        // Unknown device ids are logged and dropped, and no record is created for them.
        if (homeDeviceInfo == null) {
            uSDKLogger.e("ActiveOfflineCauseIn device offline cause is changed and notify but [DeviceInfo] is no " +
                    "found!");
            return;
        }
        homeDeviceInfo.getDeviceInfo().getCloudInfo().setActiveOfflineCause(activeOfflineCause);
    }
}
