/*
 * A mutable bean with one string field, read and written through its getter and setter and shown
 * by toString.
 */
package com.galdarix.library.sumhttp.bean;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Request body of the group-candidates query.
 */
public class CreateGroupDevListRequestBean {

    /**
     * The JSONField name gives the key this field maps to, kept apart from the Java field name.
     */
    @JSONField(name = "deviceId")
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "CreateGroupDevListRequestBean{deviceId=" + deviceId + '}';
    }
}
