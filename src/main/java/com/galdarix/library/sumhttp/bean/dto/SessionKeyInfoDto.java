/*
 * JSON bean for a session key reply: the key and factor strings, a proximity-auth flag with phone
 * and device RSSI thresholds, and flags for work order, QC new flow, discoverability and BLE
 * control. Each field is bound to the JSON key of the same name and exposed through plain getters
 * and setters with no checks.
 */
package com.galdarix.library.sumhttp.bean.dto;

import com.galdarix.library.json.annotation.JSONField;

public class SessionKeyInfoDto {

    @JSONField(name = "sessionKey")
    private String sessionKey;
    @JSONField(name = "factor")
    private String factor;
    @JSONField(name = "proxAuth")
    private boolean proxAuth;
    /**
     * Both thresholds stay strings here; nothing in this class parses or range-checks them, so a
     * non-numeric value passes through untouched.
     */
    @JSONField(name = "phoneRssiThreshold")
    private String phoneRssiThreshold;
    @JSONField(name = "deviceRssiThreshold")
    private String deviceRssiThreshold;
    @JSONField(name = "workOrder")
    private boolean workOrder;
    @JSONField(name = "qcNewFlow")
    private boolean qcNewFlow;
    /**
     * Starts true, unlike every other flag, so a new instance counts as discoverable until the
     * JSON value or setDiscoverability says otherwise.
     */
    @JSONField(name = "discoverability")
    private boolean discoverability = true;
    @JSONField(name = "bleControl")
    private boolean bleControl;

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getFactor() {
        return factor;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }

    public boolean isProxAuth() {
        return proxAuth;
    }

    public void setProxAuth(boolean proxAuth) {
        this.proxAuth = proxAuth;
    }

    public String getPhoneRssiThreshold() {
        return phoneRssiThreshold;
    }

    public void setPhoneRssiThreshold(String phoneRssiThreshold) {
        this.phoneRssiThreshold = phoneRssiThreshold;
    }

    public String getDeviceRssiThreshold() {
        return deviceRssiThreshold;
    }

    public void setDeviceRssiThreshold(String deviceRssiThreshold) {
        this.deviceRssiThreshold = deviceRssiThreshold;
    }


    public boolean isWorkOrder() {
        return workOrder;
    }

    public void setWorkOrder(boolean workOrder) {
        this.workOrder = workOrder;
    }

    public boolean isQcNewFlow() {
        return qcNewFlow;
    }

    public void setQcNewFlow(boolean qcNewFlow) {
        this.qcNewFlow = qcNewFlow;
    }

    public boolean isDiscoverability() {
        return discoverability;
    }

    public void setDiscoverability(boolean discoverability) {
        this.discoverability = discoverability;
    }

    public boolean isBleControl() {
        return bleControl;
    }

    public void setBleControl(boolean bleControl) {
        this.bleControl = bleControl;
    }

    /**
     * Prints every field, bleControl first and strings in single quotes; a null string shows as
     * 'null'.
     */
    @Override
    public String toString() {
        return "SessionKeyInfoDto{" + "bleControl=" + bleControl + ", sessionKey='" + sessionKey + '\'' + ", factor='"
                + factor + '\'' + ", proxAuth=" + proxAuth + ", phoneRssiThreshold='" + phoneRssiThreshold + '\''
                + ", deviceRssiThreshold='" + deviceRssiThreshold + '\'' + ", workOrder=" + workOrder + ", qcNewFlow="
                + qcNewFlow + ", discoverability=" + discoverability + '}';
    }
}
