/*
 * Gathers seventeen String fields that describe a discovered device and the client asking about
 * it, each tied by @JSONField to a JSON key of the same spelling. Callers fill it through the
 * setters and it is then sent as one request body. Nothing here checks, trims or defaults a value,
 * so any field never set stays null. Every field is a String, even the version and type fields, so
 * values travel as text with no conversion. The object has no state beyond its fields and needs no
 * call order.
 */
package com.galdarix.library.sumhttp.bean.vo;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Request body of the device center's device lookup: how and where a device was found, and who asks.
 */
public class FindRequestVo {

    @JSONField(name = "discoverMethod")
    private String discoverMethod;
    @JSONField(name = "netType")
    private String netType;
    @JSONField(name = "netAddr")
    private String netAddr;
    @JSONField(name = "ssid")
    private String ssid;
    @JSONField(name = "name")
    private String name;
    /**
     * deviceId, extField and the two product codes are independent keys; nothing here requires one
     * when another is set, so shortProductCode may go out with productCode still null.
     */
    @JSONField(name = "deviceId")
    private String deviceId;
    @JSONField(name = "extField")
    private String extField;
    @JSONField(name = "shortProductCode")
    private String shortProductCode;
    @JSONField(name = "productCode")
    private String productCode;
    @JSONField(name = "mainMinor")
    private String mainMinor;
    @JSONField(name = "typeId")
    private String typeId;
    /**
     * sdkType, appVers and sdkVers, together with the three terminal fields below, describe the
     * calling app and handset rather than the found device.
     */
    @JSONField(name = "sdkType")
    private String sdkType;
    @JSONField(name = "appVers")
    private String appVers;
    @JSONField(name = "sdkVers")
    private String sdkVers;
    @JSONField(name = "terminalSystemType")
    private String terminalSystemType;
    @JSONField(name = "terminalSystemVer")
    private String terminalSystemVer;
    @JSONField(name = "terminalModel")
    private String terminalModel;

    /**
     * Each getter and setter below is a plain pass-through with no check, so a setter stores null
     * or empty text exactly as given.
     */
    public String getDiscoverMethod() {
        return discoverMethod;
    }

    public void setDiscoverMethod(String discoverMethod) {
        this.discoverMethod = discoverMethod;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getNetAddr() {
        return netAddr;
    }

    public void setNetAddr(String netAddr) {
        this.netAddr = netAddr;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getExtField() {
        return extField;
    }

    public void setExtField(String extField) {
        this.extField = extField;
    }

    public String getShortProductCode() {
        return shortProductCode;
    }

    public void setShortProductCode(String shortProductCode) {
        this.shortProductCode = shortProductCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getMainMinor() {
        return mainMinor;
    }

    public void setMainMinor(String mainMinor) {
        this.mainMinor = mainMinor;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getSdkType() {
        return sdkType;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public String getAppVers() {
        return appVers;
    }

    public void setAppVers(String appVers) {
        this.appVers = appVers;
    }

    public String getSdkVers() {
        return sdkVers;
    }

    public void setSdkVers(String sdkVers) {
        this.sdkVers = sdkVers;
    }

    public String getTerminalSystemType() {
        return terminalSystemType;
    }

    public void setTerminalSystemType(String terminalSystemType) {
        this.terminalSystemType = terminalSystemType;
    }

    public String getTerminalSystemVer() {
        return terminalSystemVer;
    }

    public void setTerminalSystemVer(String terminalSystemVer) {
        this.terminalSystemVer = terminalSystemVer;
    }

    public String getTerminalModel() {
        return terminalModel;
    }

    public void setTerminalModel(String terminalModel) {
        this.terminalModel = terminalModel;
    }

    @Override
    public String toString() {
        // Lists all seventeen fields in declaration order, printing null for unset ones; a new
        // field needs adding here too, or it will be missing from logs.
        return "FindRequestVo{discoverMethod=" + discoverMethod + ", netType=" + netType + ", netAddr=" + netAddr + ", ssid=" + ssid + ", name=" + name + ", deviceId=" + deviceId + ", extField=" + extField + ", shortProductCode=" + shortProductCode + ", productCode=" + productCode + ", mainMinor=" + mainMinor + ", typeId=" + typeId + ", sdkType=" + sdkType + ", appVers=" + appVers + ", sdkVers=" + sdkVers + ", terminalSystemType=" + terminalSystemType + ", terminalSystemVer=" + terminalSystemVer + ", terminalModel=" + terminalModel + '}';
    }
}
