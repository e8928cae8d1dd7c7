/*
 * Request that forwards a business payload under a business type, with a timeout, trace id and
 * module name; protocol() names it busi_transfer_req. The payload is an arbitrary Object.
 * parameterizedType stays on the Java side to tell the caller what type the response payload
 * should be read as.
 */
package com.galdarix.uhome.usdk.base.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class BusiTransferReq extends BasicReq {

    @JSONField(name = "businType")
    private String businType;

    /**
     * Primitive, so an unset timeout is 0.
     */
    @JSONField(name = "timeout")
    private int timeout;

    @JSONField(name = "traceId")
    private String traceId;

    /**
     * Typed Object, so any bean, map or string can be passed; how it is serialized depends on its
     * runtime type.
     */
    @JSONField(name = "payload")
    private Object payload;

    @JSONField(name = "module")
    private String module;

    /** The type the response payload is read as; not sent. */
    @JSONField(serialize = false, deserialize = false)
    private Class<?> parameterizedType;

    public Class<?> getParameterizedType() {
        return parameterizedType;
    }

    /**
     * Set this before the request is sent if the response payload must be read as a specific
     * class.
     */
    public void setParameterizedType(Class<?> parameterizedType) {
        this.parameterizedType = parameterizedType;
    }

    public String getBusinType() {
        return businType;
    }

    public void setBusinType(String businType) {
        this.businType = businType;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    @Override
    public String protocol() {
        // Returns the same name for every instance, whatever the field values.
        return "busi_transfer_req";
    }


    @Override
    public String toString() {
        // The payload prints through its own toString, not as JSON.
        return "BusiTransferReq{" +
                "businType='" + businType + '\'' +
                ", timeout=" + timeout +
                ", traceId='" + traceId + '\'' +
                ", payload=" + payload +
                ", module='" + module + '\'' +
                '}';
    }
}
