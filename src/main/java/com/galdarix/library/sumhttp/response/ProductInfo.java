/*
 * Holds one product as read from the cloud, with six fields tied by @JSONField to keys of the same
 * name, plus a requesting flag that has no annotation. ShortCodeToLongCodeResponse carries one of
 * these under its "data" key. All fields are plain get/set pairs with no checks.
 */
package com.galdarix.library.sumhttp.response;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.api.DevicePowerInfo;

/**
 * A product as the cloud describes it (product code, type id, app and middle type codes), its power settings and whether it may be discovered; requesting marks a lookup in flight.
 */
public class ProductInfo {

    @JSONField(name = "productCode")
    private String productCode;
    @JSONField(name = "typeId")
    private String typeId;
    @JSONField(name = "appTypeCode")
    private String appTypeCode;
    @JSONField(name = "midTypeCode")
    private String midTypeCode;
    /**
     * DevicePowerInfo is stored and returned by reference; the getter makes no copy.
     */
    @JSONField(name = "powerInfo")
    private DevicePowerInfo powerInfo;
    /**
     * A primitive boolean, so it reads false both when the reply says false and when nothing set
     * it.
     */
    @JSONField(name = "discoverAbility")
    private boolean discoverAbility;
    private boolean requesting;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getAppTypeCode() {
        return appTypeCode;
    }

    public void setAppTypeCode(String appTypeCode) {
        this.appTypeCode = appTypeCode;
    }

    public String getMidTypeCode() {
        return midTypeCode;
    }

    public void setMidTypeCode(String midTypeCode) {
        this.midTypeCode = midTypeCode;
    }

    public DevicePowerInfo getPowerInfo() {
        return powerInfo;
    }

    public void setPowerInfo(DevicePowerInfo powerInfo) {
        this.powerInfo = powerInfo;
    }

    public boolean isDiscoverAbility() {
        return discoverAbility;
    }

    public void setDiscoverAbility(boolean discoverAbility) {
        this.discoverAbility = discoverAbility;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    @Override
    public String toString() {
        // Prints all seven fields, requesting included, with powerInfo shown through its own
        // toString.
        return "ProductInfo{productCode=" + productCode + ", typeId=" + typeId + ", appTypeCode=" + appTypeCode + ", midTypeCode=" + midTypeCode + ", powerInfo=" + powerInfo + ", discoverAbility=" + discoverAbility + ", requesting=" + requesting + '}';
    }
}
