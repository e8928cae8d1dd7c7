/*
 * Carries a device's main-controller identity reply: software type and version and hardware type
 * and version. Each is a String bound to a camel-case JSON key of the same name.
 */
package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Adds only four String fields to BasicResp and no numeric ones, so every unset value here is null
 * rather than 0.
 */
public class GetDeviceVersionInfoResp extends BasicResp {
    /**
     * 主控软件类型
     */
    @JSONField(name = "softType")
    private String softType;

    /**
     * 主控软件版本号
     */
    @JSONField(name = "softVer")
    private String softVer;

    /**
     * 主控硬件类型
     */
    @JSONField(name = "hardType")
    private String hardType;

    /**
     * 主控硬件版本
     */
    @JSONField(name = "hardVer")
    private String hardVer;

    /**
     * 主控软件类型
     */
    public String getSoftType() {
        return softType;
    }

    /**
     * 主控软件版本号
     */
    public String getSoftVer() {
        return softVer;
    }

    /**
     * 主控硬件类型
     */
    public String getHardType() {
        return hardType;
    }

    /**
     * 主控硬件版本
     */
    public String getHardVer() {
        return hardVer;
    }

    /**
     * 主控软件类型
     */
    public void setSoftType(String softType) {
        // Setters store the argument as given, with no trimming or format check, so any validation
        // of version text belongs to callers.
        this.softType = softType;
    }

    /**
     * 主控软件版本号
     */
    public void setSoftVer(String softVer) {
        this.softVer = softVer;
    }

    /**
     * 主控硬件类型
     */
    public void setHardType(String hardType) {
        this.hardType = hardType;
    }

    /**
     * 主控硬件版本
     */
    public void setHardVer(String hardVer) {
        this.hardVer = hardVer;
    }

    @Override
    public String toString() {
        // Prints only this class's four fields and leaves out the inherited response fields,
        // unlike CreateGroupResp, which appends super.toString().
        return "GetDeviceVersionInfoResp{"
                + "softType='" + softType + '\''
                + ", softVer='" + softVer + '\''
                + ", hardType='" + hardType + '\''
                + ", hardVer='" + hardVer + '\''
                + '}';
    }
}
