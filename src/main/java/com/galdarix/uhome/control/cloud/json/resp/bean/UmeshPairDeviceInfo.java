/*
 * Holds one paired device's type id, MAC address and device id as read from or written to JSON,
 * and toString prints all three for inspection.
 */
package com.galdarix.uhome.control.cloud.json.resp.bean;

import com.galdarix.library.json.annotation.JSONField;

public class UmeshPairDeviceInfo {
    /**
     * Bound to the all-lowercase key "typeid" while the field and accessors use typeId, so the
     * JSON spelling must be kept exactly as written here.
     */
    @JSONField(name = "typeid")
    private String typeId;
    @JSONField(name = "devMac")
    private String devMac;
    @JSONField(name = "devId")
    private String devId;

    public String getDevId() {
        return devId;
    }

    public String getDevMac() {
        return devMac;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    @Override
    public String toString() {
        return "UmeshPairDeviceInfo{" +
                "typeId='" + typeId + '\'' +
                ", devMac='" + devMac + '\'' +
                ", devId='" + devId + '\'' +
                '}';
    }
}
