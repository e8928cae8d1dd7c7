/*
 * Carries a device's base information as reported in JSON: its ids, software and hardware type and
 * version, a version string, MAC, channel, module type, product code, and two integer capability
 * values. Each field maps to the JSON key in its annotation, so these names must match the payload
 * exactly. getNotifyHandler builds a fresh DeviceBaseInfoHandler per call, and toString renders
 * every field for logging.
 */
package com.galdarix.uhome.control.base.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import app.listener.DeviceBaseInfoHandler;

public class DeviceBaseInfoNotify extends BasicNotify {

    @JSONField(name = "devId")
    private String devId;
    @JSONField(name = "uplusId")
    private String uplusId;
    @JSONField(name = "swType")
    private String swType;
    @JSONField(name = "swVer")
    private String swVer;
    @JSONField(name = "hwType")
    private String hwType;
    @JSONField(name = "hwVer")
    private String hwVer;
    @JSONField(name = "devVers")
    private String devVers;
    /**
     * Stored as given; no format check is made on the MAC text.
     */
    @JSONField(name = "mac")
    private String mac;
    @JSONField(name = "channel")
    private String channel;
    @JSONField(name = "moduleType")
    private String moduleType;
    /**
     * Kept as an int, not a boolean, so whatever number the payload sends is stored as is and
     * callers compare the value themselves.
     */
    @JSONField(name = "isOtaAble")
    private int isOtaAble;
    @JSONField(name = "productCode")
    private String productCode;
    /**
     * An integer like isOtaAble, read straight from the isQcBindSupport key without conversion.
     */
    @JSONField(name = "isQcBindSupport")
    private int isQcBindSupport;

    public String getChannel() {
        return channel;
    }

    public String getDevId() {
        return devId;
    }

    public String getDevVers() {
        return devVers;
    }

    public String getHwType() {
        return hwType;
    }

    public String getHwVer() {
        return hwVer;
    }

    public int getIsOtaAble() {
        return isOtaAble;
    }

    public int getIsQcBindSupport() {
        return isQcBindSupport;
    }

    public String getMac() {
        return mac;
    }

    public String getModuleType() {
        return moduleType;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        // No instance is shared: each call returns a new DeviceBaseInfoHandler.
        return new DeviceBaseInfoHandler();
    }

    public String getProductCode() {
        return productCode;
    }

    public String getSwType() {
        return swType;
    }

    public String getSwVer() {
        return swVer;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * The parameter is named deviceId but it writes devId, the field bound to the devId key.
     */
    public void setDevId(String deviceId) {
        this.devId = deviceId;
    }

    public void setDevVers(String devVers) {
        this.devVers = devVers;
    }

    public void setHwType(String hwType) {
        this.hwType = hwType;
    }

    public void setHwVer(String hwVer) {
        this.hwVer = hwVer;
    }

    public void setIsOtaAble(int isOtaAble) {
        this.isOtaAble = isOtaAble;
    }

    public void setIsQcBindSupport(int isQcBindSupport) {
        this.isQcBindSupport = isQcBindSupport;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setSwType(String swType) {
        this.swType = swType;
    }

    public void setSwVer(String swVer) {
        this.swVer = swVer;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    @Override
    public String toString() {
        // Every value, the two ints included, is wrapped in single quotes, so an isOtaAble of 1
        // prints as isOtaAble='1' and a null string prints as 'null'.
        return "DeviceBaseInfoNotify{" +
                "devId='" + devId + '\'' +
                ", uplusId='" + uplusId + '\'' +
                ", swType='" + swType + '\'' +
                ", swVer='" + swVer + '\'' +
                ", hwType='" + hwType + '\'' +
                ", hwVer='" + hwVer + '\'' +
                ", devVers='" + devVers + '\'' +
                ", mac='" + mac + '\'' +
                ", channel='" + channel + '\'' +
                ", moduleType='" + moduleType + '\'' +
                ", isOtaAble='" + isOtaAble + '\'' +
                ", productCode='" + productCode + '\'' +
                ", isQcBindSupport='" + isQcBindSupport + '\'' +
                '}';
    }
}
