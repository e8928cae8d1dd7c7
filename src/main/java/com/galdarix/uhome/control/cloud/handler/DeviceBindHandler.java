/*
 * Handles a cloud bind notify. It passes the token, device id, type id, product id, temp id and
 * name to CloudEventDispatcher.notifyBusinessReported and then logs the device fields. No local
 * device record or cache is changed here.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.DeviceBindNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceBindHandler extends NotifyHandler {
    @Override
    public void handleReceive(BasicNotify notify) {
        //绑定通知
        DeviceBindNotify bindNotify = (DeviceBindNotify)notify;

        // The token comes first in this call, ahead of the device id.
        CloudEventDispatcher.getInstance().notifyBusinessReported(bindNotify.getToken(), bindNotify.getDevId(),
                bindNotify.getTypeId(), bindNotify.getPid(), bindNotify.getDeviceTmpId(), bindNotify.getDeviceName());

        uSDKLogger.d("notify device bind msg: devId=%s typeId=%s sleepState=%d deviceTmpId=%s, deviceName = %s, pid = %s",
                bindNotify.getDevId(), bindNotify.getTypeId(), bindNotify.getSleepState(), bindNotify.getDeviceTmpId(), bindNotify.getDeviceName(), bindNotify.getPid());
    }
}
