/*
 * Request carrying one device MAC string under the JSON key wifiMAC; protocol() returns the fixed
 * tag stop_config_device_by_ble_req.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * json数据对象，远程命令，停止蓝牙配网
 */
public class StopConfigDeviceByBleReq extends BasicReq {
    @JSONField(name = "wifiMAC")
    private String wifiMAC;// 设备物理地址

    public String getWifiMAC() {
        return this.wifiMAC;
    }

    @Override
    public String protocol() {
        return "stop_config_device_by_ble_req";
    }

    public void setWifiMAC(String wifiMAC) {
        this.wifiMAC = wifiMAC;
    }

    @Override
    public String toString() {
        // A null MAC prints as the text null inside the quotes.
        return "StopConfigDeviceByBleReq{wifiMAC='" + this.wifiMAC + "'}";
    }

}
