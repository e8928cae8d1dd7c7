/*
 * Response that reports a device's firmware upgrade status: device id, status code, an upgrading
 * flag, an upgrade error number, a trace id and download progress. Several field names differ from
 * their JSON keys, so the annotations, not the field names, decide what is read.
 */
package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

public class FetchFotaStatusResp extends BasicResp {
    @JSONField(name = "devId")
    private String devId;
    /**
     * The field status is filled from the key "upgradeStatus".
     */
    @JSONField(name = "upgradeStatus")
    private int status;
    /**
     * The field upgrading is filled from the key "devisUpgrading" and is stored as an int, not a
     * boolean.
     */
    @JSONField(name = "devisUpgrading")
    private int upgrading;
    /**
     * This error number is kept apart from any error field inherited from BasicResp.
     */
    @JSONField(name = "upgradeErrNo")
    private int upgradeErrNo;
    @JSONField(name = "traceId")
    private String traceId;
    /**
     * This is a plain int; its range is not checked here.
     */
    @JSONField(name = "downloadProgress")
    private int downloadProgress;

    public String getDevId() {
        return devId;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public int getStatus() {
        return status;
    }

    public String getTraceId() {
        return traceId;
    }

    public int getUpgradeErrNo() {
        return upgradeErrNo;
    }

    public int getUpgrading() {
        return upgrading;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setUpgradeErrNo(int upgradeErrNo) {
        this.upgradeErrNo = upgradeErrNo;
    }

    public void setUpgrading(int upgrading) {
        this.upgrading = upgrading;
    }

    @Override
    public String toString() {
        // The output labels use the Java field names, such as status and upgrading, not the JSON
        // keys.
        return "FetchFotaStatusResp{" +
                "devId='" + devId + '\'' +
                ", status=" + status +
                ", upgrading=" + upgrading +
                ", upgradeErrNo=" + upgradeErrNo +
                ", traceId='" + traceId + '\'' +
                ", downloadProgress=" + downloadProgress +
                '}';
    }
}
