/*
 * Holds the basic description of one device, such as identifiers, software and hardware types and
 * versions, MAC, channel, module type, OTA support and product code, as a plain mutable bean with
 * a getter and setter per field and no validation. Values stay null, 0 or false until the matching
 * setter is called.
 */
package com.galdarix.uhome.control.base.json.entity;

public class DeviceBaseInfoEntity {

    /**
     * 设备id
     */
    private String devId;
    /**
     * 设备唯一id
     */
    private String uplusId;
    /**
     * 软件类型
     */
    private String swType;
    /**
     * 软件版本
     */
    private String swVer;
    /**
     * 硬件类型
     */
    private String hwType;
    /**
     * 硬件版本
     */
    private String hwVer;
    /**
     * 演示协议版本
     */
    private String devVers;
    /**
     * mac
     */
    private String mac;
    /**
     * 网络信道
     */
    private String channel;

    private String moduleType;
    /**
     * 0 : 不支持Ota, 1：支持Ota
     */
    private int isOtaAble;

    private String productCode;

    /**
     * Under JavaBeans naming, the accessor pair isQcBindSupport and setQcBindSupport exposes this
     * field as the property qcBindSupport, not isQcBindSupport.
     */
    private boolean isQcBindSupport;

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

    /**
     * Returned as an int flag, 0 or 1 per the field's comment, rather than a boolean; setIsOtaAble
     * accepts any int without checking that range.
     */
    public int getIsOtaAble() {
        return isOtaAble;
    }

    public String getMac() {
        return mac;
    }

    public String getModuleType() {
        return moduleType;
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

    public boolean isQcBindSupport() {
        return isQcBindSupport;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDevId(String devId) {
        this.devId = devId;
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

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     * The parameter drops the is prefix while the field keeps it, so the assignment needs no this
     * qualifier yet still writes the field.
     */
    public void setQcBindSupport(boolean qcBindSupport) {
        isQcBindSupport = qcBindSupport;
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

    /**
     * Lists every field except isQcBindSupport; null strings print as 'null', and isOtaAble is
     * quoted like the strings, so a device with OTA support shows isOtaAble='1'.
     */
    @Override
    public String toString() {
        return "DeviceBaseInfoEntity{" +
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
                '}';
    }
}
