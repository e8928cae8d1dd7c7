package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Reply to a bind info request: the info string the cloud bind needs.
 */
public class DeviceBindInfoResp extends BasicDeviceResp {

    @JSONField(name = "info")
    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "DeviceBindInfoResp{" +
                super.toString() +
                ", info='" + info + '\'' +
                '}';
    }
}
