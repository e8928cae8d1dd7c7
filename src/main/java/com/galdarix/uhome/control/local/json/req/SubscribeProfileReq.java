/*
 * Request message that subscribes to a device profile, holding a device id, a uplusId, a module
 * and a data format. It extends BasicReq and declares devId itself under the JSON key devId.
 * Fields are filled through the setters, and protocol() returns the fixed tag.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class SubscribeProfileReq extends BasicReq {

    @JSONField(name = "devId")
    private String devId;

    @JSONField(name = "uplusId")
    private String uplusId;

    @JSONField(name = "module")
    private String module;

    /**
     * Stored under the short key df, as in StartDeviceBleOtaReq.
     */
    @JSONField(name = "df")
    private String dataFormat;

    public SubscribeProfileReq() {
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
        return "ucom_subscribe_profile_req";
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

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    @Override
    public String toString() {
        // Mixes the class's own fields with the inherited getSn() value, and reads module through
        // getModule().
        return "SubscribeProfileReq{" +
                "dev='" + devId + '\'' +
                ", sm='" + getSn() + '\'' +
                ", uplusId='" + uplusId + '\'' +
                ", module='" + getModule() + '\'' +
                ", df='" + dataFormat + '\'' +
                '}';
    }
}
