/*
 * Wraps a service, a method and a payload object for the request tagged
 * mqtt_proxy_busin_type_common_req. It can be made empty and filled by setters, or through
 * Builder, which gathers the values and a payload map and hands them to the private constructor on
 * build(). The built request keeps a reference to the builder's payload map rather than a copy.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BaseMqttBusinCommonReq;
import com.galdarix.uhome.usdk.base.thread.INativeSender;

import java.util.HashMap;
import java.util.Map;

public class MqttBusinCommonReq extends BaseMqttBusinCommonReq {
    @JSONField(name = "payload")
    private Object payload;

    public Object getPayload() {
        return payload;
    }

    @Override
    public String protocol() {
        return "mqtt_proxy_busin_type_common_req";
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public MqttBusinCommonReq(){
    }

    private MqttBusinCommonReq(Builder builder) {
        // Passes each builder value to the inherited setters in turn; nativeSender stays null,
        // timeout 0 and trace empty unless the builder set them.
        super();
        setNativeSender(builder.nativeSender);
        setTimeout(builder.timeout);
        setTrace(builder.trace);
        setMethod(builder.method);
        setService(builder.service);
        // Stores the builder's own map, so calling add2Payload or add2DevArgs on the same builder
        // after build() also changes this request's payload.
        setPayload(builder.payload);
    }

    public static class Builder {
        private INativeSender nativeSender;
        private int timeout;
        private final Map<String, Object> payload = new HashMap<>();
        private final String method;
        private final String service;
        /**
         * Nested map placed in the payload under the key devArgs on the first add2DevArgs call;
         * without such a call the payload has no devArgs key.
         */
        private final Map<String, Object> devArgs = new HashMap<>();
        private String trace = "";

        public Builder(String service, String method) {
            this.service = service;
            this.method = method;
        }

        public Builder add2DevArgs(String key, Object value) {
            devArgs.put(key, value);
            // Re-puts the same map each time, so after add2DevArgs("a", 1) and add2DevArgs("b", 2)
            // the payload's devArgs entry is one map holding a and b; an add2Payload("devArgs", x)
            // made after these replaces that entry until the next add2DevArgs call.
            payload.put("devArgs", devArgs);
            return this;
        }

        public Builder add2Payload(String key, Object value) {
            payload.put(key, value);
            return this;
        }

        public MqttBusinCommonReq build() {
            return new MqttBusinCommonReq(this);
        }

        public Builder setNativeSender(INativeSender nativeSender) {
            this.nativeSender = nativeSender;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setTrace(String trace) {
            this.trace = trace;
            return this;
        }
    }
}
