package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Reply to starting a BLE OTA, second form: canOTA tells whether the device accepts the upgrade.
 */
public class StartDeviceBleOtaV2Resp extends BasicDeviceResp {

    @JSONField(name = "canOTA")
    private int canOTA;

    public int getCanOTA() {
        return canOTA;
    }

    public void setCanOTA(int canOTA) {
        this.canOTA = canOTA;
    }

    @Override
    public String toString() {
        return "StartDeviceBleOtaV2Resp{" +
                super.toString() +
                ", canOTA=" + canOTA +
                '}';
    }
}
