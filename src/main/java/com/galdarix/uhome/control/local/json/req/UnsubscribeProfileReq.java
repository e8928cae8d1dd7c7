/*
 * Request message that cancels a profile subscription, holding the same devId, uplusId and module
 * fields as SubscribeProfileReq but no data format. It extends BasicReq and is filled through the
 * setters, and protocol() returns the fixed tag.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class UnsubscribeProfileReq extends BasicReq {

    @JSONField(name = "devId")
    private String devId;

    @JSONField(name = "uplusId")
    private String uplusId;

    @JSONField(name = "module")
    private String module;


    public UnsubscribeProfileReq() {
    }


    public String getDevId() {
        return devId;
    }

    public String getModule() {
        return module;
    }

    public String getUplusId() {
        return uplusId;
    }

    @Override
    public String protocol() {
        return "ucom_unsubscribe_profile_req";
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    @Override
    public String toString() {
        // Reads the inherited getSn() value next to the class's own fields, and reads module
        // through getModule().
        return "UnsubscribeProfileReq{" +
                "dev='" + devId + '\'' +
                ", sm='" + getSn() + '\'' +
                ", uplusId='" + uplusId + '\'' +
                ", module='" + getModule() + '\'' +
                ", }";
    }
}
