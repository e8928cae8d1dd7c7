/*
 * Handles business type 155 with the same decode, parse and validate steps as the type 153
 * handler. The validated umesh content and the payload's own device id are reported to the cloud
 * event dispatcher as an update. Empty, malformed or incomplete payloads are logged and dropped.
 * Exceptions from decoding, parsing or dispatching are caught and logged rather than thrown to the
 * caller.
 */
package com.galdarix.uhome.control.cloud.handler;

import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.control.cloud.json.notify.UmeshDevContentNotify;
import com.galdarix.uhome.control.cloud.json.notify.UmeshDevPayloadNotify;

import app.listener.CloudUcomGeneralHandler;

public class UmeshDevNotify155Handler extends CloudUcomGeneralHandler {

    public UmeshDevNotify155Handler() {
        super();
    }

    @Override
    public void handleData(String base64Data, String curDevId) {
        try {
            if (StringUtil.isNullOrBlank(base64Data)) {
                uSDKLogger.d("MqttGenMsgDown155NotifyHandler failed: base64Data empty.");
                return;
            }

            byte[] decoderResult = Base64.decode(base64Data.getBytes(), 0);
            String decoderData = new String(decoderResult);

            UmeshDevPayloadNotify umeshDevPayloadNotify = JSON.parseObject(decoderData, UmeshDevPayloadNotify.class);
            // A null payload, null content or blank devId each end processing here. Each getter in
            // the warning is guarded by a null test so the log call is safe to evaluate when
            // parsing returned null.
            if (null == umeshDevPayloadNotify || null == umeshDevPayloadNotify.getContent() || StringUtil.isNullOrBlank(umeshDevPayloadNotify.getDevId())) {
                uSDKLogger.w("MqttGenMsgDown155NotifyHandler failed: data:%s, json:%s, content: %s, devId:%s",
                        decoderData, umeshDevPayloadNotify, null == umeshDevPayloadNotify ? "null" : umeshDevPayloadNotify.getContent(),
                        null == umeshDevPayloadNotify ? "null" : umeshDevPayloadNotify.getDevId());
                return;
            } else {
                String devId = umeshDevPayloadNotify.getDevId();
                UmeshDevContentNotify umeshDevContentNotify = umeshDevPayloadNotify.getContent();
                uSDKLogger.d("MqttGenMsgDown155NotifyHandler: notify %s, %s", devId, umeshDevContentNotify.toString());

                // Differs from the type 153 handler by calling notifyUmeshContentUpdated rather
                // than notifyUmeshContentReceived; the device id again comes from the payload, not
                // from curDevId.
                CloudEventDispatcher.getInstance().notifyUmeshContentUpdated(devId, umeshDevContentNotify);
            }
        } catch (Exception e) {
            uSDKLogger.w("MqttGenMsgDown155NotifyHandler: Decode base64 data error. Error = %s", e.toString());
        }
    }

    @Override
    public Integer getBizType() {
        return 155;
    }
}
