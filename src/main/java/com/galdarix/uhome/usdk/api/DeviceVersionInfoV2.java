/*
 * Holds a device's firmware version details: firmware type, version, OTA support and type id.
 * Instances are either read from JSON under the JSONField keys or built from a
 * DeviceVersionInfoDto by fromDto. Note that typeId uses the JSON key wifiType and supportUpgrade
 * uses isSupportUpgrade.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.library.sumhttp.bean.dto.DeviceVersionInfoDto;

/**
 * 设备固件版本信息
 */
public class DeviceVersionInfoV2 {

    /**
     * 固件类型
     */
    @JSONField(name = "fwType")
    public String fwType;

    /**
     * 版本号
     */
    @JSONField(name = "fwVer")
    public String fwVer;

    /**
     * 是否支持空中升级
     */
    @JSONField(name = "isSupportUpgrade")
    public boolean supportUpgrade;

    /**
     * 设备固件类型ID
     */
    @JSONField(name = "wifiType")
    public String typeId;

    private DeviceVersionInfoV2() {

    }

    /**
     * 由 DTO 转换
     */
    public static DeviceVersionInfoV2 fromDto(DeviceVersionInfoDto dto) {
        DeviceVersionInfoV2 version = new DeviceVersionInfoV2();
        // A null DTO yields an empty object, with null strings and supportUpgrade false, so
        // fromDto never returns null.
        if (dto == null) {
            return version;
        }
        version.fwType = dto.getFwType();
        version.fwVer = dto.getFwVer();
        version.supportUpgrade = dto.isSupportUpgrade();
        version.typeId = dto.getWifiType();
        return version;
    }

    public String getFwType() {
        return fwType;
    }

    public String getFwVer() {
        return fwVer;
    }

    public String getTypeId() {
        return typeId;
    }

    /**
     * Reads the supportUpgrade flag; toString labels the flag supportOTA and the class
     * DeviceVersionInfo.
     */
    public boolean isSupportOTA() {
        return supportUpgrade;
    }

    @Override
    public String toString() {
        return "DeviceVersionInfo{" +
                "fwType='" + fwType + '\'' +
                ", fwVer='" + fwVer + '\'' +
                ", supportOTA=" + supportUpgrade +
                ", typeId='" + typeId + '\'' +
                '}';
    }
}
