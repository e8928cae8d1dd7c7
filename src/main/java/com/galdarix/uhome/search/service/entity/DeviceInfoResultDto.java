/*
 * Carries a device lookup result made of an app type code, a product code, a last bind status, a
 * DevicePowerInfo and a SessionKeyInfoDto. Each is mapped to a JSON key by JSONField and reachable
 * through a getter and setter, and toString prints all five, delegating to the nested objects' own
 * toString.
 */
package com.galdarix.uhome.search.service.entity;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.library.sumhttp.bean.dto.SessionKeyInfoDto;
import com.galdarix.uhome.usdk.base.api.DevicePowerInfo;

public class DeviceInfoResultDto {
    @JSONField(name = "appTypeCode")
    private String appTypeCode;
    /**
     * The JSON key is "DevPowerInfo" with a capital D, unlike the other camel-case keys, so it
     * must be matched exactly when building or reading the payload.
     */
    @JSONField(name = "DevPowerInfo")
    private DevicePowerInfo devicePowerInfo;
    @JSONField(name = "productCode")
    private String productCode;
    /**
     * lastBindStatus is public, unlike the other fields, and holds 0 until a value is assigned.
     */
    @JSONField(name = "lastBindStatus")
    public int lastBindStatus;
    /**
     * The JSON key "keyDevAuthInfo" differs from the field name, so the getter and setter names do
     * not reveal the wire name.
     */
    @JSONField(name = "keyDevAuthInfo")
    private SessionKeyInfoDto sessionKeyInfoDto;

    public String getAppTypeCode() {
        return appTypeCode;
    }

    public DevicePowerInfo getDevicePowerInfo() {
        return devicePowerInfo;
    }

    public int getLastBindStatus() {
        return lastBindStatus;
    }

    public String getProductCode() {
        return productCode;
    }

    public SessionKeyInfoDto getSessionKeyInfoDto() {
        return sessionKeyInfoDto;
    }

    public void setAppTypeCode(String appTypeCode) {
        this.appTypeCode = appTypeCode;
    }

    public void setDevicePowerInfo(DevicePowerInfo devicePowerInfo) {
        this.devicePowerInfo = devicePowerInfo;
    }

    public void setLastBindStatus(int lastBindStatus) {
        this.lastBindStatus = lastBindStatus;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setSessionKeyInfoDto(SessionKeyInfoDto sessionKeyInfoDto) {
        this.sessionKeyInfoDto = sessionKeyInfoDto;
    }

    @Override
    public String toString() {
        return "DeviceInfoResultDto{" +
                "productCode='" + productCode + '\'' +
                ", appTypeCode='" + appTypeCode + '\'' +
                ", lastBindStatus=" + lastBindStatus +
                ", devicePowerInfo=" + devicePowerInfo +
                ", sessionKeyInfoDto=" + sessionKeyInfoDto +
                '}';
    }
}
