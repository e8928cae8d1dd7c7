package com.galdarix.uhome.usdk.base.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Answer to DeviceGetProtocolTypeReq: 1 is the standard protocol, anything else the six-id one.
 */
public class DeviceGetProtocolTypeResp extends BasicResp {

    @JSONField(name = "deviceProtocolType")
    private int deviceProtocolType;

    public int getDeviceProtocolType() {
        return deviceProtocolType;
    }

    public void setDeviceProtocolType(int deviceProtocolType) {
        this.deviceProtocolType = deviceProtocolType;
    }
}
