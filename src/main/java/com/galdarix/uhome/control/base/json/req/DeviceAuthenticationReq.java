/*
 * Device authentication request that carries a data-format string and an RSSI threshold string on
 * top of the inherited devId. It is sent under the fixed name from protocol().
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;

public class DeviceAuthenticationReq extends BasicDeviceReq {
    /**
     * Serialized under the short key "df".
     */
    @JSONField(name = "df")
    private String dataFormat;
    private String deviceRSSIThreshold;

    public String getDataFormat() {
        return this.dataFormat;
    }

    public String getDeviceRSSIThreshold() {
        return this.deviceRSSIThreshold;
    }

    @Override
    public String protocol() {
        return "device_authentication_req";
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public void setDeviceRSSIThreshold(String deviceRSSIThreshold) {
        this.deviceRSSIThreshold = deviceRSSIThreshold;
    }

    @Override
    public String toString() {
        // Unlike the other request toStrings, this one includes devId, printed in single quotes.
        return "DeviceAuthenticationReq{deviceRSSIThreshold='" + this.deviceRSSIThreshold + '\'' + ", devId='" + this.devId + '\'' + ", dataFormat='" + this.dataFormat + '\'' + '}';
    }
}
