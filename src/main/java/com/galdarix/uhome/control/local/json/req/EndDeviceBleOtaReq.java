/*
 * Builds a request, sent under the protocol name "end_device_ble_ota_req", that carries a token
 * and a module name, with the device id and serial number inherited from BasicDeviceReq. toString
 * reads those two inherited values through getDevId and getSn.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class EndDeviceBleOtaReq extends BasicDeviceReq {
    @JSONField(name = "token")
    private String token;

    @JSONField(name = "module")
    private String module;


    public String getModule() {
        return module;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String protocol() {
        return "end_device_ble_ota_req";
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * This text is separate from the JSON form, which is built from the annotated fields.
     */
    @Override
    public String toString() {
        return "EndDeviceBleOtaReq{" +
                "devId='" + getDevId() +
                ", sn='" + getSn() +
                ", module='" + module + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
