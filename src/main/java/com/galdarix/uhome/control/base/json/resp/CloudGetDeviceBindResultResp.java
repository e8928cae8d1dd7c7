/*
 * Result of a cloud query on a device's bind outcome, built on BaseSleepStateResp. It holds a bind
 * timestamp, protocol, result, stateCode, two identifiers and a nested DevicePayload, each bound
 * to a JSON key by annotation. The m-prefixed fields are reached through getters and setters
 * without the prefix, so the JSON names and accessor names match even where the field names do
 * not.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.entity.DevicePayload;
import com.galdarix.uhome.usdk.base.json.resp.BaseSleepStateResp;

public class CloudGetDeviceBindResultResp extends BaseSleepStateResp {
    /**
     * Held as a long and reads 0 until set.
     */
    @JSONField(name = "bindTimeStamp")
    private long mBindTimeStamp;
    @JSONField(name = "protocol")
    private int mProtocol;
    @JSONField(name = "result")
    private int mResult;

    @JSONField(name = "uplusId")
    private String uplusId;
    @JSONField(name = "deviceTmpId")
    private String deviceTmpId;
    /**
     * Parsed into a DevicePayload object rather than kept as raw JSON text.
     */
    @JSONField(name = "payload")
    private DevicePayload payload;
    @JSONField(name = "stateCode")
    private int stateCode;

    public long getBindTimeStamp() {
        return mBindTimeStamp;
    }

    public String getDeviceTmpId() {
        return deviceTmpId;
    }

    public DevicePayload getPayload() {
        return payload;
    }

    public int getProtocol() {
        return mProtocol;
    }

    public int getResult() {
        return mResult;
    }

    public int getStateCode() {
        return stateCode;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setBindTimeStamp(long bindTimeStamp) {
        mBindTimeStamp = bindTimeStamp;
    }

    public void setDeviceTmpId(String deviceTmpId) {
        this.deviceTmpId = deviceTmpId;
    }

    public void setPayload(DevicePayload payload) {
        this.payload = payload;
    }

    public void setProtocol(int protocol) {
        mProtocol = protocol;
    }

    public void setResult(int result) {
        mResult = result;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    @Override
    public String toString() {
        // devId is not a field of this class; it comes from the inherited getDevId. payload is
        // printed through its own toString, and stateCode is wrapped in quotes even though it is
        // an int.
        return "CloudGetDeviceBindResultResp{" +
            "mBindTimeStamp=" + mBindTimeStamp +
            ", mProtocol=" + mProtocol +
            ", mResult=" + mResult +
            ", devId='" + getDevId() + '\'' +
            ", uplusId='" + uplusId + '\'' +
            ", deviceTmpId='" + deviceTmpId + '\'' +
            ", payload='" + payload + '\'' +
            ", stateCode='" + stateCode + '\'' +
            '}';
    }
}
