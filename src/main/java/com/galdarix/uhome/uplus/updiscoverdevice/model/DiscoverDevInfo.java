/*
 * Holds everything gathered about one discovered device in a single mutable object: identifiers,
 * hotspot name and prefix, type codes, scanner status and config type, display strings and images,
 * and the fast-link configuration list. Values come in either through the all-fields constructor
 * or through setters after the no-arg constructor. Nothing is checked, derived or kept in sync, so
 * each getter returns exactly the last value stored. toString prints all twenty-five fields for
 * logging.
 */
package com.galdarix.uhome.uplus.updiscoverdevice.model;

import com.galdarix.uhome.uplus.bind.asia.data.cloud.ProductInfoResponse;
import com.galdarix.uhome.usdk.api.uSDKDeviceWiFiFreqBrand;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.scanner.ConfigStatus;
import com.galdarix.uhome.usdk.scanner.NewDirectLinkVerificationMethod;

import java.util.List;

/**
 * No equals or hashCode override is declared, so two instances with identical fields are still
 * different keys in a map or set.
 */
public class DiscoverDevInfo {
    /**
     * deviceId is a plain String with no format check; null and empty values are accepted by both
     * the constructor and the setter.
     */
    private String deviceId;
    private String deviceName;
    private String hotSpotName;
    private String hotSpotPrefix;
    private String appTypeCode;
    private String appTypeName;
    private String productCode;
    /**
     * bigTypeCode and midTypeCode are primitives: after the no-arg constructor they read 0, and a
     * code that was never set cannot be told apart from a real 0.
     */
    private int bigTypeCode;
    private int midTypeCode;
    private ConfigStatus configStatus;
    /**
     * Kept apart from verificationMethod below; the config type enum carries its own verification
     * method, but nothing here checks that the two agree, so a NEW_DIRECT_LINK_CODE type may sit
     * next to any verificationMethod value.
     */
    private DiscoverDeviceConfigType configType;
    private DeviceControlState controlStatus;
    private String imageUrl;
    /**
     * wifiFreqBrand and verificationMethod are SDK enum types stored as received; either may be
     * null.
     */
    private uSDKDeviceWiFiFreqBrand wifiFreqBrand;
    private NewDirectLinkVerificationMethod verificationMethod;
    /**
     * The element type is the nested fast-link configuration class of the product-info response,
     * so this model depends on that response's shape.
     */
    private List<ProductInfoResponse.Data.FastLinkConf> fastLinkConf;
    private String proxAuth;
    private String brand;
    private String prodNo;
    private String model;
    private String typeId;
    private String appTypeNameFl;
    /**
     * Stored as an int, not a boolean; the class puts no limit on its values.
     */
    private int isNeedAuth;
    private String bindSuccess;
    private String bindSuccessImg;

    /**
     * Leaves every reference field null and every int 0, so getters return null or 0 until the
     * matching setter runs.
     */
    public DiscoverDevInfo() {
    }

    /**
     * Takes the 25 values positionally in the same order as the field declarations; many
     * neighbours are Strings, so swapping two of them, say brand and prodNo, still compiles and
     * silently stores each in the other's field.
     */
    public DiscoverDevInfo(String deviceId, String deviceName, String hotSpotName, String hotSpotPrefix, String appTypeCode, String appTypeName, String productCode, int bigTypeCode, int midTypeCode, ConfigStatus configStatus, DiscoverDeviceConfigType configType, DeviceControlState controlStatus, String imageUrl, uSDKDeviceWiFiFreqBrand wifiFreqBrand, NewDirectLinkVerificationMethod verificationMethod, List<ProductInfoResponse.Data.FastLinkConf> fastLinkConf, String proxAuth,  String brand, String prodNo, String model, String typeId, String appTypeNameFl, int isNeedAuth, String bindSuccess, String bindSuccessImg) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.hotSpotName = hotSpotName;
        this.hotSpotPrefix = hotSpotPrefix;
        this.appTypeCode = appTypeCode;
        this.appTypeName = appTypeName;
        this.productCode = productCode;
        this.bigTypeCode = bigTypeCode;
        this.midTypeCode = midTypeCode;
        this.configStatus = configStatus;
        this.configType = configType;
        this.controlStatus = controlStatus;
        this.imageUrl = imageUrl;
        this.wifiFreqBrand = wifiFreqBrand;
        this.verificationMethod = verificationMethod;
        this.fastLinkConf = fastLinkConf;
        this.proxAuth = proxAuth;
        this.brand = brand;
        this.prodNo = prodNo;
        this.model = model;
        this.typeId = typeId;
        this.appTypeNameFl = appTypeNameFl;
        this.isNeedAuth = isNeedAuth;
        this.bindSuccess = bindSuccess;
        this.bindSuccessImg = bindSuccessImg;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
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

    public String getAppTypeCode() {
        return appTypeCode;
    }

    public void setAppTypeCode(String appTypeCode) {
        this.appTypeCode = appTypeCode;
    }

    public String getAppTypeName() {
        return appTypeName;
    }

    public void setAppTypeName(String appTypeName) {
        this.appTypeName = appTypeName;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public int getBigTypeCode() {
        return bigTypeCode;
    }

    public void setBigTypeCode(int bigTypeCode) {
        this.bigTypeCode = bigTypeCode;
    }

    public int getMidTypeCode() {
        return midTypeCode;
    }

    public void setMidTypeCode(int midTypeCode) {
        this.midTypeCode = midTypeCode;
    }

    public ConfigStatus getConfigStatus() {
        return configStatus;
    }

    public void setConfigStatus(ConfigStatus configStatus) {
        this.configStatus = configStatus;
    }

    public DiscoverDeviceConfigType getConfigType() {
        return configType;
    }

    /**
     * Replacing the config type does not touch verificationMethod, so callers switching between
     * the NEW_DIRECT_LINK_* types must update both if they want them to match.
     */
    public void setConfigType(DiscoverDeviceConfigType configType) {
        this.configType = configType;
    }


    public DeviceControlState getControlStatus() {
        return controlStatus;
    }

    public void setControlStatus(DeviceControlState controlStatus) {
        this.controlStatus = controlStatus;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public uSDKDeviceWiFiFreqBrand getWifiFreqBrand() {
        return wifiFreqBrand;
    }

    public void setWifiFreqBrand(uSDKDeviceWiFiFreqBrand wifiFreqBrand) {
        this.wifiFreqBrand = wifiFreqBrand;
    }

    public NewDirectLinkVerificationMethod getVerificationMethod() {
        return verificationMethod;
    }

    public void setVerificationMethod(NewDirectLinkVerificationMethod verificationMethod) {
        this.verificationMethod = verificationMethod;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
     * this object and the other way round.
     */
    public List<ProductInfoResponse.Data.FastLinkConf> getFastLinkConf() {
        return fastLinkConf;
    }

    /**
     * Keeps the caller's list reference as given, including null; later changes to that list are
     * visible through getFastLinkConf.
     */
    public void setFastLinkConf(List<ProductInfoResponse.Data.FastLinkConf> fastLinkConf) {
        this.fastLinkConf = fastLinkConf;
    }

    public String getProxAuth() {
        return proxAuth;
    }

    public void setProxAuth(String proxAuth) {
        this.proxAuth = proxAuth;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getProdNo() {
        return prodNo;
    }

    public void setProdNo(String prodNo) {
        this.prodNo = prodNo;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getAppTypeNameFl() {
        return appTypeNameFl;
    }

    public void setAppTypeNameFl(String appTypeNameFl) {
        this.appTypeNameFl = appTypeNameFl;
    }

    public int getIsNeedAuth() {
        return isNeedAuth;
    }

    public void setIsNeedAuth(int isNeedAuth) {
        this.isNeedAuth = isNeedAuth;
    }

    public String getBindSuccess() {
        return bindSuccess;
    }

    public void setBindSuccess(String bindSuccess) {
        this.bindSuccess = bindSuccess;
    }

    public String getBindSuccessImg() {
        return bindSuccessImg;
    }

    public void setBindSuccessImg(String bindSuccessImg) {
        this.bindSuccessImg = bindSuccessImg;
    }

    /**
     * Builds the text by plain concatenation, so null fields appear as null (in quotes for the
     * string fields) and the list relies on its own toString; isNeedAuth is also printed inside
     * quotes although it is an int, e.g. isNeedAuth='1'.
     */
    @Override
    public String toString() {
        return "DiscoverDevInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", hotSpotName='" + hotSpotName + '\'' +
                ", hotSpotPrefix='" + hotSpotPrefix + '\'' +
                ", appTypeCode='" + appTypeCode + '\'' +
                ", appTypeName='" + appTypeName + '\'' +
                ", productCode='" + productCode + '\'' +
                ", bigTypeCode=" + bigTypeCode +
                ", midTypeCode=" + midTypeCode +
                ", configStatus=" + configStatus +
                ", configType=" + configType +
                ", controlStatus=" + controlStatus +
                ", imageUrl='" + imageUrl + '\'' +
                ", wifiFreqBrand=" + wifiFreqBrand +
                ", verificationMethod=" + verificationMethod +
                ", fastLinkConf=" + fastLinkConf +
                ", proxAuth='" + proxAuth + '\'' +
                ", brand='" + brand + '\'' +
                ", prodNo='" + prodNo + '\'' +
                ", model='" + model + '\'' +
                ", typeId='" + typeId + '\'' +
                ", appTypeNameFl='" + appTypeNameFl + '\'' +
                ", isNeedAuth='" + isNeedAuth + '\'' +
                ", bindSuccess='" + bindSuccess + '\'' +
                ", bindSuccessImg='" + bindSuccessImg + '\'' +
                '}';
    }
}
