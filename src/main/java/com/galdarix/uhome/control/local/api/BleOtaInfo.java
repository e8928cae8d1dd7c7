/*
 * Mutable holder for the result of a Bluetooth OTA check: current and target version strings, a
 * flag saying whether an upgrade is needed, and a description of the new version. The fields are
 * public and can be set directly or through the setters. Nothing here compares the versions, so
 * isNeedOTA holds whatever was stored, not a value worked out from them.
 */
package com.galdarix.uhome.control.local.api;

/**
 * 蓝牙OTA信息
 */
public class BleOtaInfo {
    /**
     * 当前版本号
     */
    public String currentVersion;
    /**
     * 目标版本号
     */
    public String targetVersion;
    /**
     * 是否需要升级
     */
    public boolean isNeedOTA;
    /**
     * 目标版本描述
     */
    public String newVersionDescription;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    public void setTargetVersion(String targetVersion) {
        this.targetVersion = targetVersion;
    }

    /**
     * The getter keeps the "is" in its name, so by JavaBeans naming the property it exposes is
     * isNeedOTA.
     */
    public boolean getIsNeedOTA() {
        return isNeedOTA;
    }

    public void setIsNeedOTA(boolean isNeedOTA) {
        this.isNeedOTA = isNeedOTA;
    }

    public String getNewVersionDescription() {
        return newVersionDescription;
    }

    public void setNewVersionDescription(String newVersionDescription) {
        this.newVersionDescription = newVersionDescription;
    }

    @Override
    public String toString() {
        // The boolean is quoted like the string fields, e.g. isNeedOTA='true'.
        return "BleOtaInfo{" +
                "currentVersion='" + currentVersion + '\'' +
                ", targetVersion='" + targetVersion + '\'' +
                ", isNeedOTA='" + isNeedOTA + '\'' +
                ", newVersionDescription='" + newVersionDescription + '\'' +
                '}';
    }
}
