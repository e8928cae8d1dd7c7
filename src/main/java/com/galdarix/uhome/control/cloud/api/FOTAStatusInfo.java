/*
 * Snapshot of a firmware upgrade's status. The constructor fixes the upgrade status and error and
 * sets the trace id and download progress. Firmware id, type, version and connection state are
 * filled in afterwards by setters. equals and hashCode look only at download progress, upgrade
 * status and error, so two snapshots with different trace ids or firmware fields can still be
 * equal.
 */
package com.galdarix.uhome.control.cloud.api;

import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.Arrays;

/**
 * 固件升级状态(含Firmware后续升级过程中的状态监测)
 */
public class FOTAStatusInfo {

    public static final int CODE_PHONE_OFFLINE = -124;
    public static final int CODE_DEVICE_OFF = -6;
    public static final int CODE_DEVICE_OFFLINE = -3016;
    public static final int CODE_DEVICE_UNKNOWN = -3014;

    /**
     * firmware升级状态
     */
    private final int upgradeStatus;

    /**
     * 固件Id
     */
    private String firmwareId;

    /**
     * 固件类型
     */
    private String firmwareType;

    /**
     * 固件版本号
     */
    private String firmwareVersion;

    /**
     * 固件下载进度
     */
    private int downloadProgress;

    /**
     * 设备的连接状态
     */
    private DeviceStatus connectionState;

    /**
     * 升级批次号
     */
    private String traceId;

    /**
     * 升级失败的原因
     */
    private final uSDKError upgradeErrorInfo;

    /**
     * Only the constructor turns a null trace id into an empty string; setTraceId later stores
     * whatever it is given, including null.
     */
    public FOTAStatusInfo(int upgradeStatus, uSDKError upgradeErrorInfo, String traceId, int downloadProgress) {
        this.upgradeStatus = upgradeStatus;
        this.upgradeErrorInfo = upgradeErrorInfo;
        this.traceId = traceId == null ? "" : traceId;
        this.downloadProgress = downloadProgress;
    }

    public DeviceStatus getConnectionState() {
        return connectionState;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public String getFirmwareId() {
        return firmwareId;
    }

    public String getFirmwareType() {
        return firmwareType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getTraceId() {
        return traceId;
    }

    public uSDKError getUpgradeErrorInfo() {
        return upgradeErrorInfo;
    }

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setConnectionState(DeviceStatus connectionState) {
        this.connectionState = connectionState;
    }

    /**
     * Progress is stored exactly as given, with no range enforced.
     */
    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setFirmwareId(String firmwareId) {
        this.firmwareId = firmwareId;
    }

    public void setFirmwareType(String firmwareType) {
        this.firmwareType = firmwareType;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FOTAStatusInfo that = (FOTAStatusInfo)o;
        // The error must be non-null for a match, so when upgradeErrorInfo is null this returns
        // true only for the same instance, through the first check.
        return  downloadProgress == that.downloadProgress &&
                upgradeStatus == that.upgradeStatus &&
                upgradeErrorInfo != null && upgradeErrorInfo.equals(that.upgradeErrorInfo);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares. Arrays.hashCode accepts a null error
        // entry, and the two ints are boxed into the array.
        return Arrays.hashCode(new Object[]{downloadProgress, upgradeStatus, upgradeErrorInfo});
    }

    @Override
    public String toString() {
        return "FOTAStatusInfo{" +
                "upgradeStatus=" + upgradeStatus +
                ", firmwareId='" + firmwareId + '\'' +
                ", firmwareType='" + firmwareType + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", downloadProgress=" + downloadProgress +
                ", connectionState=" + connectionState +
                ", traceId='" + traceId + '\'' +
                ", upgradeErrorInfo=" + (upgradeErrorInfo == null ? "" : upgradeErrorInfo.getCode()) +
                '}';
    }
}
