/*
 * Keeps the raw parsed payload and converts it only when it is read, into the class set by
 * setPayloadType.
 */
package com.galdarix.uhome.usdk.base.json.resp;

import com.galdarix.library.json.JSON;
import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Answer to BusiTransferReq; the payload is read as the type the request names.
 */
public class BusiTransferResp<T> extends BasicResp {

    @JSONField(name = "payload")
    private Object payload;

    /**
     * This field is left out of JSON both ways, so code must set it before calling getPayload if a
     * conversion is wanted.
     */
    @JSONField(serialize = false, deserialize = false)
    private Class<?> payloadType;

    @SuppressWarnings("unchecked")
    public T getPayload() {
        if (payload == null || payloadType == null || payloadType.isInstance(payload)) {
            return (T) payload;
        }
        // The payload is converted by writing it back to a JSON string and parsing that as
        // payloadType, so a parsed map becomes an instance of that class; the result is not
        // cached, so every call repeats this round trip.
        return (T) JSON.parseObject(JSON.toJSONString(payload), payloadType);
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setPayloadType(Class<?> payloadType) {
        this.payloadType = payloadType;
    }
}
