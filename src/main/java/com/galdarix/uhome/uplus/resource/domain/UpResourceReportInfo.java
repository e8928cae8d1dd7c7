/*
 * Write-only payload for one install-result report, filled through setters and handed to the
 * tracker; its fields are read back only through toString. It carries the resource name, type and
 * version, a preset flag, the app version, client and user identifiers, a gray flag and the
 * installation time.
 */
package com.galdarix.uhome.uplus.resource.domain;

/**
 * 安装结果上报的内容。
 */
public class UpResourceReportInfo {

    private String resName;
    private String resType;
    private String resVersion;
    /**
     * Defaults to false when not set, so an unset flag reports as not preset.
     */
    private boolean preset;
    private String appVersion;
    private String clientId;
    private String userId;
    private boolean gray;
    /**
     * Stays 0 if never set, and 0 is what the report string then shows.
     */
    private long installedTime;

    public void setResName(String resName) {
        this.resName = resName;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGray(boolean gray) {
        this.gray = gray;
    }

    public void setInstalledTime(long installedTime) {
        this.installedTime = installedTime;
    }

    @Override
    public String toString() {
        return "UpResourceReportInfo{" +
                "resName='" + resName + '\'' +
                ", resType='" + resType + '\'' +
                ", resVersion='" + resVersion + '\'' +
                ", preset=" + preset +
                ", appVersion='" + appVersion + '\'' +
                ", clientId='" + clientId + '\'' +
                ", userId='" + userId + '\'' +
                ", gray=" + gray +
                ", installedTime=" + installedTime +
                '}';
    }
}
