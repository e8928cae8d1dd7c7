/*
 * Response echoing the device id and user id of a submitted request, tied to the JSON keys devId
 * and uplusId, with plain accessors.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * 一键绑定添加设备的应答
 */
public class DeviceBleSecurityAuthResp extends BasicResp {
    /**
     * devId： 设备应答提交请求的DevId
     * uplusId：设备应答提交请求的用户ID
     */

    @JSONField(name = "devId")
    private String devId;
    @JSONField(name = "uplusId")
    private String uplusId;

    public String getDevId() {
        return this.devId;
    }

    public String getUplusId() {
        return this.uplusId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    @Override
    public String toString() {
        // Fields are read directly, so unset values print as null inside the quotes.
        return "DeviceBleSecurityAuthResp{" +
                "devId='" + devId + '\'' +
                ", uplusId='" + uplusId + '\'' +
                '}';
    }
}
