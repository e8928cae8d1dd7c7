/*
 * Decodes a Base64 payload for business type 175 into a PlcSlaveDevBindNotify and forwards it to
 * the cloud event dispatcher as a PLC slave binding event, together with the current device id.
 * Empty, undecodable or unparseable input is logged and dropped, so nothing is dispatched in those
 * cases.
 */
package com.galdarix.uhome.control.cloud.handler;

import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.control.cloud.json.notify.PlcSlaveDevBindNotify;

import app.listener.CloudUcomGeneralHandler;

public class PlcSlaveDevBindNotifyHandler extends CloudUcomGeneralHandler {

    public PlcSlaveDevBindNotifyHandler() {
        super();
    }

    @Override
    public void handleData(String base64Data, String curDevId) {
        try {
            if (StringUtil.isNullOrBlank(base64Data)) {
                uSDKLogger.d("MqttGenMsgDown175NotifyHandler failed: base64Data empty.");
                return;
            }

            // Flag 0 is Base64.DEFAULT; malformed input makes decode throw
            // IllegalArgumentException, which the outer catch logs as a warning instead of passing
            // it on.
            byte[] decoderResult = Base64.decode(base64Data.getBytes(), 0);
            String decoderData = new String(decoderResult);

            PlcSlaveDevBindNotify slaveDataNotify = JSON.parseObject(decoderData, PlcSlaveDevBindNotify.class);
            if (null == slaveDataNotify) {
                uSDKLogger.w("MqttGenMsgDown175NotifyHandler failed: decoderData:%s", decoderData);
                return;
            } else {
                uSDKLogger.d("MqttGenMsgDown175NotifyHandler: notify devId:%s, slaveData:%s,", curDevId, slaveDataNotify.toString());
                // Unlike the umesh handlers, the device id comes from the caller's curDevId
                // argument, not from the decoded payload.
                CloudEventDispatcher.getInstance().notifyPlcSlaveBound(curDevId, slaveDataNotify);
            }
        } catch (Exception e) {
            uSDKLogger.w("MqttGenMsgDown175NotifyHandler: Decode base64 data error. Error = %s", e.toString());
        }
    }

    @Override
    public Integer getBizType() {
        return 175;
    }
}
