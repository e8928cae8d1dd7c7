/*
 * Abstract base for requests aimed at a single device, holding the devId that subclasses inherit.
 */
package com.galdarix.uhome.control.base.json.req;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public abstract class BasicDeviceReq extends BasicReq {
    @JSONField(name = "devId")
    public String devId;

    public String getDevId() {
        return this.devId;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either throws IllegalArgumentException
     * and leaves the previous devId in place. Because the field is public, code can assign it
     * directly and skip this check.
     */
    public void setDevId(String devId) {
        if (TextUtils.isEmpty(devId)) {
            throw new IllegalArgumentException("BasicDeviceReq devId is empty");
        }
        this.devId = devId;
    }

    @Override
    public String toString() {
        // The parent's toString output comes first, followed by the devId.
        return "BasicDeviceReq{" + super.toString() + "devId=" + this.devId + '}';
    }
}
