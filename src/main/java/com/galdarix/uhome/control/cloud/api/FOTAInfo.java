/*
 * Firmware update details for a device, assembled by the nested FOTAInfoBuilder from a
 * DevCheckFWVerResp. The builder always copies the current version and model from the response.
 * When the response carries a Firmware entry, it also copies the new version, description,
 * timeout, download URL, digest and key data, and size; needFOTA records whether that entry
 * existed. Several fields are public as well as having setters, so they can also be changed
 * directly.
 */
package com.galdarix.uhome.control.cloud.api;

import com.galdarix.uhome.control.cloud.json.resp.DevCheckFWVerResp;

/**
 * 设备的Firmware升级信息<br>
 */
public class FOTAInfo {

    /**
     * 当前版本
     */
    private String currentVersion;

    /**
     * 新版版本
     */
    private String newVersion;

    /**
     * 新版描述
     */
    public String newVersionDescription;

    /**
     * 型号
     */
    public String model;

    /**
     * FOTA操作的超时时间
     */
    public int timeoutInterval;

    /**
     * Firmware下载地址
     */
    private String upgradePackageURL;

    /**
     * digest所用的算法
     */
    public String digestAlg;

    /**
     * Firmware校验码
     */
    private String digest;

    /**
     * 加密所用key的算法
     */
    public String keyAlg;

    /**
     * 加密信息
     */
    public String key;

    /**
     * firmware大小
     */
    public int size;

    /**
     * 是否存在FOTA信息
     */
    public boolean needFOTA;

    /**
     * Private, so code outside this class gets instances only through FOTAInfoBuilder.build.
     */
    private FOTAInfo() {
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getDigest() {
        return digest;
    }

    public String getDigestAlg() {
        return digestAlg;
    }

    public String getKey() {
        return key;
    }

    public String getKeyAlg() {
        return keyAlg;
    }

    public String getModel() {
        return model;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getNewVersionDescription() {
        return newVersionDescription;
    }

    public int getSize() {
        return size;
    }

    public int getTimeoutInterval() {
        return timeoutInterval;
    }

    public String getUpgradePackageURL() {
        return upgradePackageURL;
    }

    public boolean isNeedFOTA() {
        return needFOTA;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyAlg(String keyAlg) {
        this.keyAlg = keyAlg;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNeedFOTA(boolean needFOTA) {
        this.needFOTA = needFOTA;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setNewVersionDescription(String newVersionDescription) {
        this.newVersionDescription = newVersionDescription;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTimeoutInterval(int timeoutInterval) {
        this.timeoutInterval = timeoutInterval;
    }

    public void setUpgradePackageURL(String upgradePackageURL) {
        this.upgradePackageURL = upgradePackageURL;
    }

    @Override
    public String toString() {
        // needFOTA is not printed, and size is quoted even though it is an int.
        return "FOTAInfo{" +
                "currentVersion='" + currentVersion + '\'' +
                ", newVersion='" + newVersion + '\'' +
                ", newVersionDescription='" + newVersionDescription + '\'' +
                ", model='" + model + '\'' +
                ", timeoutInterval=" + timeoutInterval +
                ", upgradePackageURL='" + upgradePackageURL + '\'' +
                ", digestAlg='" + digestAlg + '\'' +
                ", digest='" + digest + '\'' +
                ", keyAlg='" + keyAlg + '\'' +
                ", key='" + key + '\'' +
                ", size='" + size + '\'' +
                '}';
    }

    /**
     * Set the response with setResp, which returns the builder for chaining, and then call build;
     * the public resp field can also be assigned directly.
     */
    public static class FOTAInfoBuilder {
        public DevCheckFWVerResp resp;

        public FOTAInfo build() {
            // A missing response yields null rather than an empty FOTAInfo, so callers must
            // null-check the result of build.
            if (resp == null) {
                return null;
            }
            
            FOTAInfo fotaInfo = new FOTAInfo();

            fotaInfo.setCurrentVersion(resp.getVers());
            fotaInfo.setModel(resp.getModel());

            // Read once into a local, so the null test and the copies below all use the same
            // object.
            DevCheckFWVerResp.Firmware firmware = resp.getFirmware();
            // needFOTA depends only on whether the response carried a Firmware entry; nothing else
            // is checked.
            fotaInfo.setNeedFOTA(firmware != null);
            // Without firmware the update fields keep their defaults. For example, a response with
            // a version and model but no Firmware gives needFOTA false, newVersion and URL null,
            // and size and timeoutInterval 0.
            if (fotaInfo.isNeedFOTA()) {
                fotaInfo.setNewVersion(firmware.getVers());
                fotaInfo.setNewVersionDescription(firmware.getDesc());
                fotaInfo.setTimeoutInterval(firmware.getTimeout());
                fotaInfo.setUpgradePackageURL(firmware.getUrl());
                fotaInfo.setDigestAlg(firmware.getDigestAlg());
                fotaInfo.setDigest(firmware.getDigest());
                fotaInfo.setKeyAlg(firmware.getKeyAlg());
                fotaInfo.setKey(firmware.getKey());
                fotaInfo.setSize(firmware.getSize());
            }

            return fotaInfo;
        }

        /**
         * Replaces any earlier response and returns this builder so that build can be chained.
         */
        public FOTAInfoBuilder setResp(DevCheckFWVerResp resp) {
            this.resp = resp;
            return this;
        }
    }
}
