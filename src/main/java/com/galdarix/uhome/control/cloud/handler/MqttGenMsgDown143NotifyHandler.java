/*
 * Handles general downstream messages of business type 0x8f. The Base64 text is decoded, parsed as
 * JSON into PayloadData and checked, and its pairState is then forwarded to
 * CloudEventDispatcher.notifyDeviceStateChanged, which reaches listeners through onDeviceState.
 * Blank input and payloads without content or devId are logged and dropped. Any Exception thrown
 * while decoding, parsing or dispatching is also logged and dropped, so none escapes handleData.
 */
package com.galdarix.uhome.control.cloud.handler;

import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.annotation.JSONField;

import app.listener.CloudUcomGeneralHandler;

public class MqttGenMsgDown143NotifyHandler extends CloudUcomGeneralHandler {

    /**
     * Maps the JSON "content" object by the names in the JSONField annotations. If the parser
     * leaves pairState unset, it keeps the int default 0, and 0 is what gets forwarded.
     */
    public static class PayloadContent {
        @JSONField(name = "method")
        public int method;

        @JSONField(name = "pairState")
        public int pairState;

        private PayloadContent() {}

        public int getMethod() {
            return method;
        }

        public int getPairState() {
            return pairState;
        }

        public void setMethod(int method) {
            this.method = method;
        }

        public void setPairState(int pairState) {
            this.pairState = pairState;
        }
    }

    /**
     * Top-level payload holding the target device id and its content object.
     */
    public static class PayloadData {
        @JSONField(name = "content")
        public PayloadContent content;

        @JSONField(name = "devId")
        public String devId;

        private PayloadData() {}

        public PayloadContent getContent() {
            return content;
        }

        public String getDevId() {
            return devId;
        }

        public void setContent(PayloadContent content) {
            this.content = content;
        }

        public void setDevId(String devId) {
            this.devId = devId;
        }
    }

    @Override
    public Integer getBizType() {
        // 0x8f is 143 in decimal, and that is what the log prefixes built from getBizType() print.
        return 0x8f;
    }

    @Override
    public void handleData(String msg, String msgId) {
        try {
            if (StringUtil.isNullOrBlank(msg)) {
                uSDKLogger.d("MqttGenMsgDown" + getBizType() + "NotifyHandler failed: base64Data empty.");

                return;
            }

            // Invalid Base64 throws IllegalArgumentException, which the catch below handles. The
            // decoded bytes become a String in the platform default charset.
            String msgText = new String(Base64.decode(msg.getBytes(), Base64.DEFAULT));
            PayloadData data = JSON.parseObject(msgText, PayloadData.class);

            // The null checks on data and content keep data.content.pairState from throwing below.
            // The log arguments guard each field lookup against a null data.
            if (data == null || data.content == null || StringUtil.isNullOrBlank(data.devId)) {
                uSDKLogger.w("umesh pair:" + "MqttGenMsgDown" + getBizType() + "NotifyHandler handleWork fail data:%s, " +
                                "json:%s, content: %s, devId:%s", msgText, data, data == null ? "null" :
                                data.content, data == null ? "null" : data.devId);
                return;
            }

            uSDKLogger.d("umesh pair: notify %s, %d", data.devId, data.content.pairState);
            // Only devId and pairState leave this handler.
            CloudEventDispatcher.getInstance().notifyDeviceStateChanged(data.devId, data.content.pairState);
        } catch (Exception e) {
            uSDKLogger.w("umesh pair:" + "MqttGenMsgDown" + getBizType() + "NotifyHandler : Decode base64 data error. Error = %s",
                    e.toString());
        }
    }
}
