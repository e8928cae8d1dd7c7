/*
 * Carries a version report for the request tagged update_device_version_v2_req: devId, firmware
 * type, upVers, an upgrade value, module type and ID, software and hardware type and version, a
 * supportUpgrade value, a timestamp and a timeout. It extends BasicReq, declares its own devId,
 * and keeps every value private behind a getter and setter with no checks. The Strings pass
 * through as given, so whoever fills the request sets the format of versions and flags.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class UpDeviceVersionInfoV2Req extends BasicReq {
    @JSONField(name = "timeout")
    private int timeout;

    @JSONField(name = "devId")
    private String devId;

    /**
     * The Java name fwType differs from its JSON name upFWType; getFwType and setFwType follow the
     * Java name.
     */
    @JSONField(name = "upFWType")
    private String fwType;

    @JSONField(name = "upVers")
    private String upVers;

    /**
     * upgrade and supportUpgrade are Strings, not booleans, so whatever text the caller sets is
     * kept as it is.
     */
    @JSONField(name = "upgrade")
    private String upgrade;

    @JSONField(name = "moduleType")
    private String moduleType;

    @JSONField(name = "moduleId")
    private String moduleId;

    @JSONField(name = "softwareType")
    private String softwareType;

    @JSONField(name = "softwareVers")
    private String softwareVers;

    @JSONField(name = "hardwareType")
    private String hardwareType;

    @JSONField(name = "hardwareVers")
    private String hardwareVers;

    @JSONField(name = "supportUpgrade")
    private String supportUpgrade;

    /**
     * The one long field; it stays 0 until setTimestamp runs, and nothing here converts or checks
     * it.
     */
    @JSONField(name = "timestamp")
    private long timestamp;

    public String getDevId() {
        return devId;
    }

    public String getFwType() {
        return fwType;
    }

    public String getUpVers() {
        return upVers;
    }

    public String getUpgrade() {
        return upgrade;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public String getSoftwareVers() {
        return softwareVers;
    }

    public String getHardwareType() {
        return hardwareType;
    }

    public String getHardwareVers() {
        return hardwareVers;
    }

    public String getSupportUpgrade() {
        return supportUpgrade;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * timeout stays 0 until setTimeout runs; it is declared first and also prints first in
     * toString.
     */
    public int getTimeout() {
        return timeout;
    }


    @Override
    public String protocol() {
        return "update_device_version_v2_req";
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setFwType(String fwType) {
        this.fwType = fwType;
    }

    public void setUpVers(String upVers) {
        this.upVers = upVers;
    }

    public void setUpgrade(String upgrade) {
        this.upgrade = upgrade;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }
    
    public void setSoftwareVers(String softwareVers) {
        this.softwareVers = softwareVers;
    }

    public void setHardwareType(String hardwareType) {
        this.hardwareType = hardwareType;
    }

    public void setHardwareVers(String hardwareVers) {
        this.hardwareVers = hardwareVers;
    }

    public void setSupportUpgrade(String supportUpgrade) {
        this.supportUpgrade = supportUpgrade;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        // Uses the Java names, so the firmware type shows as fwType, not upFWType; upgrade and
        // supportUpgrade print without quotes, while the other Strings are quoted.
        return "UpDeviceVersionInfoV2Req{" +
                "timeout=" + timeout +
                ", devId='" + devId + '\'' +
                ", fwType='" + fwType + '\'' +
                ", upVers='" + upVers + '\'' +
                ", upgrade=" + upgrade +
                ", moduleType='" + moduleType + '\'' +
                ", moduleId='" + moduleId + '\'' +
                ", softwareType='" + softwareType + '\'' +
                ", softwareVers='" + softwareVers + '\'' +
                ", hardwareType='" + hardwareType + '\'' +
                ", hardwareVers='" + hardwareVers + '\'' +
                ", supportUpgrade=" + supportUpgrade +
                ", timestamp=" + timestamp +
                '}';
    }
}
