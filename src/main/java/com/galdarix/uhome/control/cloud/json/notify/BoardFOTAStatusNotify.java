/*
 * Holds a pushed board upgrade status for one device: error number, status code, trace id and
 * download progress, each bound to a JSON key. getNotifyHandler hands it to
 * BoardFotaStatusHandler, and toString lists every field for logs.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.handler.BoardFotaStatusHandler;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

//板端升级状态对象
public class BoardFOTAStatusNotify extends BasicNotify {

    @JSONField(name = "devId")
    private String devId;
    /**
     * Here the Java names differ from the JSON keys: errNum is filled from "upgradeErrNo" and
     * status from "upgradeStatus", so search payloads by key, not by field name.
     */
    @JSONField(name = "upgradeErrNo")
    private int errNum;
    @JSONField(name = "upgradeStatus")
    private int status;
    @JSONField(name = "traceId")
    private String traceId;

    /**
     * Stored as a plain int with no range check; nothing in this class limits it to 0–100.
     */
    @JSONField(name = "downloadProgress")
    private int downloadProgress; //下载进度

    public String getDevId() {
        return devId;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public int getErrNum() {
        return errNum;
    }

    /**
     * Constructs a new BoardFotaStatusHandler on every call instead of reusing one.
     */
    @Override
    public NotifyHandler getNotifyHandler() {
        return new BoardFotaStatusHandler();
    }

    public int getStatus() {
        return status;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setErrNum(int errNum) {
        this.errNum = errNum;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String toString() {
        // traceId is printed without quotes, unlike devId, so a null shows as null and an empty
        // value shows as nothing after the equals sign.
        return "BoardFOTAStatusNotify{" +
                "devId='" + devId + '\'' +
                ", errNum=" + errNum +
                ", status=" + status +
                ", traceId=" + traceId +
                ", downloadProgress=" + downloadProgress +
                '}';
    }
}
