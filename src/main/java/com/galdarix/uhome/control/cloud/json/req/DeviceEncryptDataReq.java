/*
 * Holds the inputs for the request tagged device_encrypt_data_with_localkey_req: a uplusId, the
 * plain text and a timeout, on top of the inherited device fields. The fields are public and also
 * have accessors, so values can be set either way.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class DeviceEncryptDataReq extends BasicDeviceReq {
    @JSONField(name = "uplusId")
    public String uplusId;

    @JSONField(name = "plainString")
    public String plainString;

    public String getPlainString() {
        return plainString;
    }

    @JSONField(name = "timeout")
    public int timeout;

    public int getTimeout() {
        return timeout;
    }

    public String getUplusId() {
        return uplusId;
    }

    @Override
    public String protocol() {
        return "device_encrypt_data_with_localkey_req";
    }


    public void setPlainString(String plainString) {
        this.plainString = plainString;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    @Override
    public String toString() {
        // Prints the three fields declared here and leaves the inherited device fields out.
        return "DeviceEncryptDataReq{" +
                "uplusId='" + uplusId + '\'' +
                ", plainString='" + plainString + '\'' +
                ", timeout='" + timeout + '\'' +
                '}';
    }
}
