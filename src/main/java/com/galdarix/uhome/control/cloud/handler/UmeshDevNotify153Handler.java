/*
 * Handles business type 153: the Base64 text is decoded to JSON, parsed into an
 * UmeshDevPayloadNotify and checked. The payload's content and the payload's own device id then go
 * to the cloud event dispatcher as received umesh content. Each failure path logs and returns. Any
 * exception thrown while decoding, parsing or dispatching is caught and logged, so the caller
 * never sees an error.
 */
package com.galdarix.uhome.control.cloud.handler;

import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.control.cloud.json.notify.UmeshDevContentNotify;
import com.galdarix.uhome.control.cloud.json.notify.UmeshDevPayloadNotify;

import app.listener.CloudUcomGeneralHandler;

public class UmeshDevNotify153Handler extends CloudUcomGeneralHandler {

    public UmeshDevNotify153Handler() {
        super();
    }

    @Override
    public void handleData(String base64Data, String curDevId) {
        try {
            if (StringUtil.isNullOrBlank(base64Data)) {
                uSDKLogger.d("MqttGenMsgDown153NotifyHandler failed: base64Data empty.");
                return;
            }

            byte[] decoderResult = Base64.decode(base64Data.getBytes(), 0);
            String decoderData = new String(decoderResult);

            UmeshDevPayloadNotify umeshDevPayloadNotify = JSON.parseObject(decoderData, UmeshDevPayloadNotify.class);
            // All three checks must pass before dispatch: a null payload, a missing content object
            // or a blank devId each stop processing. The warning guards each getter with a null
            // test, so logging a null payload cannot itself throw.
            if (null == umeshDevPayloadNotify || null == umeshDevPayloadNotify.getContent() || StringUtil.isNullOrBlank(umeshDevPayloadNotify.getDevId())) {
                uSDKLogger.w("MqttGenMsgDown153NotifyHandler failed: data:%s, json:%s, content: %s, devId:%s",
                        decoderData, umeshDevPayloadNotify, null == umeshDevPayloadNotify ? "null" : umeshDevPayloadNotify.getContent(),
                        null == umeshDevPayloadNotify ? "null" : umeshDevPayloadNotify.getDevId());
                return;
            } else {
                // curDevId is ignored in this handler; the device id passed on is the one carried
                // inside the decoded payload.
                String devId = umeshDevPayloadNotify.getDevId();
                UmeshDevContentNotify umeshDevContentNotify = umeshDevPayloadNotify.getContent();
                uSDKLogger.d("MqttGenMsgDown153NotifyHandler: notify %s, %s", devId, umeshDevContentNotify.toString());

                CloudEventDispatcher.getInstance().notifyUmeshContentReceived(devId, umeshDevContentNotify);
            }
        } catch (Exception e) {
            uSDKLogger.w("MqttGenMsgDown153NotifyHandler: Decode base64 data error. Error = %s", e.toString());
        }
    }

    @Override
    public Integer getBizType() {
        return 153;
    }
}
