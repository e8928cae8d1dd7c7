/*
 * Carries the authorization values for one device, mapped from JSON by JSONField annotations whose
 * names match the field names. Plain getters and setters and a toString go with them. The two RSSI
 * thresholds are kept as strings, so any numeric parsing happens in the code that reads them.
 */
package device;

import com.galdarix.library.json.annotation.JSONField;

public class DeviceAuthInfo {
    /**
     * Each JSONField name equals its field name; renaming a field keeps the JSON key only if the
     * annotation is left alone.
     */
    @JSONField(name = "sessionKey")
    public String sessionKey;
    @JSONField(name = "factor")
    public String factor;
    /**
     * proxAuth, like workOrder and qcNewFlow, is false until set.
     */
    @JSONField(name = "proxAuth")
    public boolean proxAuth;
    /**
     * Both thresholds are strings; this class does not check that they hold numbers.
     */
    @JSONField(name = "phoneRssiThreshold")
    public String phoneRssiThreshold;
    @JSONField(name = "deviceRssiThreshold")
    public String deviceRssiThreshold;
    /**
     * 工单模式流程
     */
    @JSONField(name = "workOrder")
    public boolean workOrder;
    /**
     * qc新流程
     */
    @JSONField(name = "qcNewFlow")
    public boolean qcNewFlow;


    public void setProxAuth(boolean proxAuth) {
        this.proxAuth = proxAuth;
    }


    public String getFactor() {
        return factor;
    }

    public String getPhoneRssiThreshold() {
        return phoneRssiThreshold;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public boolean isProxAuth() {
        return proxAuth;
    }

    public boolean isQcNewFlow() {
        return qcNewFlow;
    }

    public boolean isWorkOrder() {
        return workOrder;
    }

    /**
     * Prints all seven fields, sessionKey and factor included.
     */
    @Override
    public String toString() {
        return "DeviceAuthInfo{"
                + "sessionKey='" + sessionKey + '\''
                + ", factor='" + factor + '\''
                + ", proxAuth=" + proxAuth
                + ", phoneRssiThreshold='" + phoneRssiThreshold + '\''
                + ", deviceRssiThreshold='" + deviceRssiThreshold + '\''
                + ", workOrder=" + workOrder
                + ", qcNewFlow=" + qcNewFlow
                + '}';
    }

    public String getDeviceRssiThreshold() {
        return deviceRssiThreshold;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }

    public void setPhoneRssiThreshold(String phoneRssiThreshold) {
        this.phoneRssiThreshold = phoneRssiThreshold;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setDeviceRssiThreshold(String deviceRssiThreshold) {
        this.deviceRssiThreshold = deviceRssiThreshold;
    }

    public void setQcNewFlow(boolean qcNewFlow) {
        this.qcNewFlow = qcNewFlow;
    }

    public void setWorkOrder(boolean workOrder) {
        this.workOrder = workOrder;
    }
}
