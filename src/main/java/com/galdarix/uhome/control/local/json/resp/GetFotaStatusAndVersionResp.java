/*
 * Holds a device's firmware-upgrade reply: where an upgrade stands and its error code, the
 * firmware, hardware and software being reported, the module it targets, whether the device
 * accepts upgrades, and a trace ID. The JSON keys match the camel-case Java field names, so a name
 * and its annotation must be edited together. Status, error code, upgrade flag, module type and
 * support flag are ints, and the other ten fields are Strings. Nothing is validated: getters
 * return whatever the parser or the setters stored.
 */
package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

public class GetFotaStatusAndVersionResp extends BasicResp {
    /**
     * 设备id
     */
    @JSONField(name = "devId")
    private String devId;

    /**
     * 升级状态，0表示空闲，1表示下载中，2表示升级中，3升级失败
     */
    @JSONField(name = "upgradeStatus")
    private int upgradeStatus;

    /**
     * 升级错误码。0表示无错误，其他查看固件升级错误码说明
     */
    @JSONField(name = "upgradeErrNo")
    private int upgradeErrNo;

    /**
     * 固件类型，查看固件类型说明
     */
    @JSONField(name = "fwType")
    private String fwType;

    /**
     * 固件版本。查看固件版本
     */
    @JSONField(name = "fwVersion")
    private String fwVersion;

    /**
     * 升级标识。
     */
    @JSONField(name = "upgrade")
    private int upgrade;

    /**
     * 机器硬件类型标识
     */
    @JSONField(name = "hwType")
    private String hwType;

    /**
     * 硬件版本
     */
    @JSONField(name = "hwVersion")
    private String hwVersion;

    /**
     * 机器软件类型标识
     */
    @JSONField(name = "swType")
    private String swType;

    /**
     * 软件版本。查看软件版本号
     */
    @JSONField(name = "swVersion")
    private String swVersion;

    /**
     * 模组升级支持列表中可升级的类型：1：wifi；2：ble
     */
    @JSONField(name = "moduleType")
    private int moduleType;

    /**
     * 模组ID,mesh升级支持的模组类型，mac地址：pan id
     */
    @JSONField(name = "moduleId")
    private String moduleId;

    /**
     * 升级固件Id
     */
    @JSONField(name = "fwId")
    private String fwId;

    /**
     * 设备是否支持升级：1:支持升级；2：不支持升级
     */
    @JSONField(name = "supportUpgrade")
    private int supportUpgrade;

    /**
     * 模组跟踪id
     */
    @JSONField(name = "traceId")
    private String traceId;

    /**
     * 设备id
     */
    public String getDevId() {
        return devId;
    }

    /**
     * 升级状态，0表示空闲，1表示下载中，2表示升级中，3升级失败
     */
    public int getUpgradeStatus() {
        // If this is never set, Java's default 0 makes it read as idle, so a missing value looks
        // the same as a real idle report.
        return upgradeStatus;
    }

    /**
     * 升级错误码。0表示无错误，其他查看固件升级错误码说明
     */
    public int getUpgradeErrNo() {
        // 0 also means no error, so read this together with upgradeStatus; for example, status 3
        // paired with a nonzero code gives the reason for the failure.
        return upgradeErrNo;
    }

    /**
     * 固件类型，查看固件类型说明
     */
    public String getFwType() {
        return fwType;
    }

    /**
     * 固件版本。查看固件版本
     */
    public String getFwVersion() {
        return fwVersion;
    }

    /**
     * 升级标识。
     */
    public int getUpgrade() {
        // An int flag whose values are not listed in this class; like the other ints it reads 0
        // until set.
        return upgrade;
    }

    /**
     * 机器硬件类型标识
     */
    public String getHwType() {
        return hwType;
    }

    /**
     * 硬件版本
     */
    public String getHwVersion() {
        return hwVersion;
    }

    /**
     * 机器软件类型标识
     */
    public String getSwType() {
        return swType;
    }

    /**
     * 软件版本。查看软件版本号
     */
    public String getSwVersion() {
        return swVersion;
    }

    /**
     * 模组升级支持列表中可升级的类型：1：wifi；2：ble
     */
    public int getModuleType() {
        // An unset value reads 0, which is neither wifi (1) nor ble (2).
        return moduleType;
    }

    /**
     * 模组ID,mesh升级支持的模组类型，mac地址：pan id
     */
    public String getModuleId() {
        return moduleId;
    }

    /**
     * 升级固件Id
     */
    public String getFwId() {
        return fwId;
    }

    /**
     * 设备是否支持升级：1:支持升级；2：不支持升级
     */
    public int getSupportUpgrade() {
        // Here 2, not 0, means unsupported, and an unset field reads 0, which matches neither
        // listed value.
        return supportUpgrade;
    }

    /**
     * 模组跟踪id
     */
    public String getTraceId() {
        // traceId is kept as an opaque String and passed back unchanged; nothing in this class
        // parses it.
        return traceId;
    }

    /**
     * 设备id
     */
    public void setDevId(String devId) {
        this.devId = devId;
    }

    /**
     * 升级状态，0表示空闲，1表示下载中，2表示升级中，3升级失败
     */
    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    /**
     * 升级错误码。0表示无错误，其他查看固件升级错误码说明
     */
    public void setUpgradeErrNo(int upgradeErrNo) {
        this.upgradeErrNo = upgradeErrNo;
    }

    /**
     * 固件类型，查看固件类型说明
     */
    public void setFwType(String fwType) {
        this.fwType = fwType;
    }

    /**
     * 固件版本。查看固件版本
     */
    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    /**
     * 升级标识。
     */
    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    /**
     * 机器硬件类型标识
     */
    public void setHwType(String hwType) {
        this.hwType = hwType;
    }

    /**
     * 硬件版本
     */
    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    /**
     * 机器软件类型标识
     */
    public void setSwType(String swType) {
        this.swType = swType;
    }

    /**
     * 软件版本。查看软件版本号
     */
    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    /**
     * 模组升级支持列表中可升级的类型：1：wifi；2：ble
     */
    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    /**
     * 模组ID,mesh升级支持的模组类型，mac地址：pan id
     */
    public void setModuleId(String moduleId) {
        // The module ID is stored as one String, so any MAC or PAN ID parts inside it must be
        // split by the caller.
        this.moduleId = moduleId;
    }

    /**
     * 升级固件Id
     */
    public void setFwId(String fwId) {
        this.fwId = fwId;
    }

    /**
     * 设备是否支持升级：1:支持升级；2：不支持升级
     */
    public void setSupportUpgrade(int supportUpgrade) {
        this.supportUpgrade = supportUpgrade;
    }

    /**
     * 模组跟踪id
     */
    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String toString() {
        // moduleType is printed inside quotes like the String fields, and fwId comes last rather
        // than in field order. The inherited response fields are not included.
        return "GetFotaStatusAndVersionResp{"
                + "devId='" + devId + '\''
                + ", upgradeStatus=" + upgradeStatus
                + ", upgradeErrNo=" + upgradeErrNo
                + ", fwType='" + fwType + '\''
                + ", fwVersion='" + fwVersion + '\''
                + ", upgrade=" + upgrade
                + ", hwType='" + hwType + '\''
                + ", hwVersion='" + hwVersion + '\''
                + ", swType='" + swType + '\''
                + ", swVersion='" + swVersion + '\''
                + ", moduleType='" + moduleType + '\''
                + ", moduleId='" + moduleId + '\''
                + ", supportUpgrade=" + supportUpgrade
                + ", traceId='" + traceId + '\''
                + ", fwId='" + fwId + '\''
                + '}';
    }
}
