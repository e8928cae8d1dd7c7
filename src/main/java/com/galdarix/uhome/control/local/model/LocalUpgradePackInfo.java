/*
 * Describes one local upgrade package: its version ID, module type, the hardware and software it
 * targets, signatures, notes and firmware address. Unlike the reply classes, it has no JSON
 * annotations and does not extend BasicResp. Every field is a String, including moduleType, which
 * the reply classes keep as an int. A new object has all fields null and is filled through
 * setters; OtaInfoWrapper's no-argument constructor creates one in that empty state.
 */
package com.galdarix.uhome.control.local.model;

/**
 * local ota 数据信息
 */
public class LocalUpgradePackInfo {
    /**
     * ota 版本id
     */
    private String packVersionId;

    /**
     * 更新类型
     */
    private String moduleType;
    /**
     * 硬件类型
     */
    private String hardType;
    /**
     * 硬件版本号
     */
    private String hardVer;
    /**
     * 软件供应商标识
     */
    private String softType;
    /**
     * 软件版本号
     */
    private String softVer;
    /**
     * 软件签名
     */
    private String softSign;
    /**
     * 文件签名
     */
    private String fileSign;
    /**
     * 文件签名类型
     */
    private String fileSingType;
    /**
     * 升级须知
     */
    private String desc;
    /**
     * 固件地址
     */
    private String url;

    /**
     * ota 版本id
     */
    public String getPackVersionId() {
        return packVersionId;
    }

    /**
     * 更新类型
     */
    public String getModuleType() {
        return moduleType;
    }

    /**
     * 硬件类型
     */
    public String getHardType() {
        return hardType;
    }

    /**
     * 硬件版本号
     */
    public String getHardVer() {
        return hardVer;
    }

    /**
     * 软件供应商标识
     */
    public String getSoftType() {
        return softType;
    }

    /**
     * 软件版本号
     */
    public String getSoftVer() {
        return softVer;
    }

    /**
     * 软件签名
     */
    public String getSoftSign() {
        return softSign;
    }

    /**
     * 文件签名
     */
    public String getFileSign() {
        return fileSign;
    }

    /**
     * 文件签名类型
     */
    public String getFileSingType() {
        // The accessors keep the spelling fileSingType, matching the field, so callers must use
        // getFileSingType and setFileSingType exactly as written; toString uses the same label.
        return fileSingType;
    }

    /**
     * 升级须知
     */
    public String getDesc() {
        return desc;
    }

    /**
     * 固件地址
     */
    public String getUrl() {
        // Returned exactly as stored; nothing here checks that the text is a usable address.
        return url;
    }

    /**
     * ota 版本id
     */
    public void setPackVersionId(String packVersionId) {
        this.packVersionId = packVersionId;
    }

    /**
     * 更新类型
     */
    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    /**
     * 硬件类型
     */
    public void setHardType(String hardType) {
        this.hardType = hardType;
    }

    /**
     * 硬件版本号
     */
    public void setHardVer(String hardVer) {
        this.hardVer = hardVer;
    }

    /**
     * 软件供应商标识
     */
    public void setSoftType(String softType) {
        this.softType = softType;
    }

    /**
     * 软件版本号
     */
    public void setSoftVer(String softVer) {
        // Versions are stored as text, so comparing them must not rely on String order; for
        // example, "10" sorts before "9" even though 10 is the later number.
        this.softVer = softVer;
    }

    /**
     * 软件签名
     */
    public void setSoftSign(String softSign) {
        this.softSign = softSign;
    }

    /**
     * 文件签名
     */
    public void setFileSign(String fileSign) {
        this.fileSign = fileSign;
    }

    /**
     * 文件签名类型
     */
    public void setFileSingType(String fileSingType) {
        this.fileSingType = fileSingType;
    }

    /**
     * 升级须知
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 固件地址
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints url before desc, the reverse of their field order, and quotes every value, so a
        // null field shows as the text null.
        return "LocalUpgradePackInfo{"
                + "packVersionId='" + packVersionId + '\''
                + ", moduleType='" + moduleType + '\''
                + ", hardType='" + hardType + '\''
                + ", hardVer='" + hardVer + '\''
                + ", softType='" + softType + '\''
                + ", softVer='" + softVer + '\''
                + ", softSign='" + softSign + '\''
                + ", fileSign='" + fileSign + '\''
                + ", fileSingType='" + fileSingType + '\''
                + ", url='" + url + '\''
                + ", desc='" + desc + '\''
                + '}';
    }
}
