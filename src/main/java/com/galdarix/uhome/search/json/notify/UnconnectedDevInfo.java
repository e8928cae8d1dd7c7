/*
 * Describes one device entry from an unconnected-device search: seven @JSONField-bound fields with
 * value-based equals and hashCode, so two entries with the same field values count as equal in
 * sets and maps. UnconnectedDevSearchNotify holds a list of these in its infos field.
 */
package com.galdarix.uhome.search.json.notify;

import com.galdarix.library.json.annotation.JSONField;

import java.util.Objects;

public class UnconnectedDevInfo {

    @JSONField(name = "mac")
    private String mac;

    @JSONField(name = "ssid")
    private String ssid;

    @JSONField(name = "devAp")
    private String devAp;

    @JSONField(name = "configMode")
    private int configMode;

    @JSONField(name = "configState")
    private int configState;

    @JSONField(name = "productCode")
    private String productCode;

    /**
     * The JSON key "softapSSID" differs in letter case from the field softApSSID.
     */
    @JSONField(name = "softapSSID")
    private String softApSSID;

    @Override
    public boolean equals(Object o) {
        // Returns early when both references are the same object.
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
        // plain UnconnectedDevInfo, even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;
        UnconnectedDevInfo that = (UnconnectedDevInfo) o;
        // Ints are compared with == and Strings with Objects.equals, so two null macs count as
        // equal. For example, entries that differ only in configState (0 and 1) are unequal.
        return configMode == that.configMode &&
            configState == that.configState &&
            Objects.equals(mac, that.mac) &&
            Objects.equals(ssid, that.ssid) &&
            Objects.equals(devAp, that.devAp) &&
            Objects.equals(productCode, that.productCode) &&
            Objects.equals(softApSSID, that.softApSSID);
    }

    public int getConfigMode() {
        return configMode;
    }

    public int getConfigState() {
        return configState;
    }

    public String getDevAp() {
        return devAp;
    }

    public String getMac() {
        return mac;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getSoftApSSID() {
        return softApSSID;
    }

    public String getSsid() {
        return ssid;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal objects get equal hashes.
        // Every field has a setter, so changing a field after the object is placed in a HashSet or
        // used as a HashMap key changes its hash, and later lookups can miss it.
        return Objects.hash(mac, ssid, devAp, configMode, configState, productCode, softApSSID);
    }

    public void setConfigMode(int configMode) {
        this.configMode = configMode;
    }

    public void setConfigState(int configState) {
        this.configState = configState;
    }

    public void setDevAp(String devAp) {
        this.devAp = devAp;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setSoftApSSID(String softApSSID) {
        this.softApSSID = softApSSID;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public String toString() {
        return "UnconnectedDevInfo{" +
                "mac='" + mac + '\'' +
                ", ssid='" + ssid + '\'' +
                ", devAp='" + devAp + '\'' +
                ", configMode=" + configMode +
                ", configState=" + configState +
                ", productCode='" + productCode + '\'' +
                ", softApSSID='" + softApSSID + '\'' +
                '}';
    }
}
