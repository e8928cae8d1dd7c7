/*
 * Carries the five values describing one device found during a search (device id, product code,
 * hotspot name and prefix, and config type) in a mutable holder with a log-friendly toString.
 */
package com.galdarix.uhome.uplus.updiscoverdevice.model;

/**
 * The five fields share names and types with their counterparts in DiscoverDevInfo; nothing here
 * converts between the two classes.
 */
public class DiscoverSearchInfo {
    private String deviceId;
    private String productCode;
    private String hotSpotName;
    private String hotSpotPrefix;
    private DiscoverDeviceConfigType configType;

    /**
     * The only constructor, so all five values are supplied up front; any may be null and none is
     * checked.
     */
    public DiscoverSearchInfo(String deviceId, String productCode, String hotSpotName, String hotSpotPrefix, DiscoverDeviceConfigType configType) {
        this.deviceId = deviceId;
        this.productCode = productCode;
        this.hotSpotName = hotSpotName;
        this.hotSpotPrefix = hotSpotPrefix;
        this.configType = configType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getHotSpotName() {
        return hotSpotName;
    }

    public void setHotSpotName(String hotSpotName) {
        this.hotSpotName = hotSpotName;
    }

    public String getHotSpotPrefix() {
        return hotSpotPrefix;
    }

    public void setHotSpotPrefix(String hotSpotPrefix) {
        this.hotSpotPrefix = hotSpotPrefix;
    }

    public DiscoverDeviceConfigType getConfigType() {
        return configType;
    }

    public void setConfigType(DiscoverDeviceConfigType configType) {
        this.configType = configType;
    }

    @Override
    public String toString() {
        // Null fields print as null, quoted for the four strings; configType prints as the enum
        // constant's name, since DiscoverDeviceConfigType does not override toString.
        return "DiscoverSearchInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", productCode='" + productCode + '\'' +
                ", hotSpotName='" + hotSpotName + '\'' +
                ", hotSpotPrefix='" + hotSpotPrefix + '\'' +
                ", configType=" + configType +
                '}';
    }

}
