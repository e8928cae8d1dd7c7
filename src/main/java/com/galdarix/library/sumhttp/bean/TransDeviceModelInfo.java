/*
 * Holds a device model's details as flat fields plus one nested TransConfigGuide: product, brand,
 * model and app type codes, texts and images for bind success and failure, the configuration mode,
 * the device role, a hotspot name, a product description and two product images, the
 * self-discovery sign code and name, a state and a type id. All fields but configGuide are
 * Strings, so any number, code or flag is held as text and must be parsed by whoever reads it.
 * Every field has a getter and setter, and toString prints all twenty.
 */
package com.galdarix.library.sumhttp.bean;

/**
 * Model information of a device as the SDK hands it on.
 */
public class TransDeviceModelInfo {

    private String productCode;
    /**
     * appTypeCode and appTypeName are stored apart; the name is not derived from the code.
     */
    private String appTypeCode;
    private String appTypeName;
    /**
     * bindFailed and bindFailedImg form a pair, text and image, as do bindSuccess and
     * bindSuccessImg; each half can be set alone.
     */
    private String bindFailed;
    private String bindFailedImg;
    private String bindSuccess;
    private String bindSuccessImg;
    private String brandCode;
    /**
     * Held as a String, unlike the ConfigMode type that Strategy uses, so no value is checked
     * against a set of modes here.
     */
    private String configMode;
    private String deviceRole;
    private String hotspotName;
    private String modelCode;
    private String productDesc;
    /**
     * The two product images are separate fields, not a list; a third image has no place here.
     */
    private String productImg1;
    private String productImg2;
    /**
     * The self-discovery sign's code and name are set independently; nothing here keeps them
     * matching.
     */
    private String selfDiscoverySignCode;
    private String selfDiscoverySignName;
    private String state;
    private String typeId;
    /**
     * Nested guide object; it stays null until setConfigGuide is called, and toString then prints
     * null in its place.
     */
    private TransConfigGuide configGuide;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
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

    public String getBindFailed() {
        return bindFailed;
    }

    public void setBindFailed(String bindFailed) {
        this.bindFailed = bindFailed;
    }

    public String getBindFailedImg() {
        return bindFailedImg;
    }

    public void setBindFailedImg(String bindFailedImg) {
        this.bindFailedImg = bindFailedImg;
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

    public String getBrandCode() {
        return brandCode;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }

    public String getConfigMode() {
        return configMode;
    }

    public void setConfigMode(String configMode) {
        this.configMode = configMode;
    }

    public String getDeviceRole() {
        return deviceRole;
    }

    public void setDeviceRole(String deviceRole) {
        this.deviceRole = deviceRole;
    }

    public String getHotspotName() {
        return hotspotName;
    }

    public void setHotspotName(String hotspotName) {
        this.hotspotName = hotspotName;
    }

    public String getModelCode() {
        return modelCode;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductImg1() {
        return productImg1;
    }

    public void setProductImg1(String productImg1) {
        this.productImg1 = productImg1;
    }

    public String getProductImg2() {
        return productImg2;
    }

    public void setProductImg2(String productImg2) {
        this.productImg2 = productImg2;
    }

    public String getSelfDiscoverySignCode() {
        return selfDiscoverySignCode;
    }

    public void setSelfDiscoverySignCode(String selfDiscoverySignCode) {
        this.selfDiscoverySignCode = selfDiscoverySignCode;
    }

    public String getSelfDiscoverySignName() {
        return selfDiscoverySignName;
    }

    public void setSelfDiscoverySignName(String selfDiscoverySignName) {
        this.selfDiscoverySignName = selfDiscoverySignName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public TransConfigGuide getConfigGuide() {
        return configGuide;
    }

    public void setConfigGuide(TransConfigGuide configGuide) {
        this.configGuide = configGuide;
    }

    @Override
    public String toString() {
        // Embeds configGuide's own toString output, so the whole guide, steps and images, appears
        // inside this text.
        return "TransDeviceModelInfo{productCode=" + productCode + ", appTypeCode=" + appTypeCode + ", appTypeName=" + appTypeName + ", bindFailed=" + bindFailed + ", bindFailedImg=" + bindFailedImg + ", bindSuccess=" + bindSuccess + ", bindSuccessImg=" + bindSuccessImg + ", brandCode=" + brandCode + ", configMode=" + configMode + ", deviceRole=" + deviceRole + ", hotspotName=" + hotspotName + ", modelCode=" + modelCode + ", productDesc=" + productDesc + ", productImg1=" + productImg1 + ", productImg2=" + productImg2 + ", selfDiscoverySignCode=" + selfDiscoverySignCode + ", selfDiscoverySignName=" + selfDiscoverySignName + ", state=" + state + ", typeId=" + typeId + ", configGuide=" + configGuide + '}';
    }
}
