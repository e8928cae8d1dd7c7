/*
 * Copies a cloud FOTAStatusInfo into a plain status object through the static create method,
 * flattening the nested upgrade error into errorCode and errorDesc.
 */
package com.galdarix.uhome.uplus.plugin.usdk.model;

import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;

/**
 * A firmware update's progress as the pages read it; the uSDK error as code and description.
 */
public class FOTAStatus {
    private int upgradeStatus;
    private int downloadProgress;
    private String firmwareId;
    private String firmwareType;
    private String firmwareVersion;
    private String traceId;
    private int errorCode;
    private String errorDesc;

    /**
     * Always returns a new object, never null. A null info gives zero ints and null strings.
     */
    public static FOTAStatus create(FOTAStatusInfo info) {
        FOTAStatus status = new FOTAStatus();
        if (info == null) {
            return status;
        }
        status.upgradeStatus = info.getUpgradeStatus();
        status.downloadProgress = info.getDownloadProgress();
        status.firmwareId = info.getFirmwareId();
        status.firmwareType = info.getFirmwareType();
        status.firmwareVersion = info.getFirmwareVersion();
        status.traceId = info.getTraceId();
        // Without upgrade error info, errorCode stays 0 and errorDesc stays null.
        // getUpgradeErrorInfo is called again for each field rather than being kept in a local.
        if (info.getUpgradeErrorInfo() != null) {
            status.errorCode = info.getUpgradeErrorInfo().getCode();
            status.errorDesc = info.getUpgradeErrorInfo().getDescription();
        }
        return status;
    }
}
