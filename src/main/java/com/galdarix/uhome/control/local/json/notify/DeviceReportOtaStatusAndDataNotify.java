/*
 * Decodes a status report of five values and passes it to a new BleOtaStatusHandler: the device
 * id, an isOTAing flag, an error number, an offset and a size. All five are plain fields with
 * matching accessors, and toString prints them for logging.
 */
package com.galdarix.uhome.control.local.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import ble.handler.BleOtaStatusHandler;

public class DeviceReportOtaStatusAndDataNotify extends BasicNotify {
    @JSONField(name = "devId")
    private String devId;
    /**
     * Kept as an int, not a boolean, so any number sent under isOTAing is stored unchanged; its
     * accessors are getIsOTAing and setIsOTAing.
     */
    @JSONField(name = "isOTAing")
    private int isOTAing;
    @JSONField(name = "errNo")
    private int errNo;
    /**
     * Offset and size are independent ints, and no code here relates one to the other.
     */
    @JSONField(name = "offset")
    private int offset;
    @JSONField(name = "size")
    private int size;

    public String getDevId() {
        return devId;
    }

    public int getErrNo() {
        return errNo;
    }

    public int getIsOTAing() {
        return isOTAing;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        return new BleOtaStatusHandler();
    }

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public void setIsOTAing(int isOTAing) {
        this.isOTAing = isOTAing;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "DeviceReportOtaStatusAndDataNotify{" +
                "devId='" + devId + '\'' +
                ", isOTAing=" + isOTAing +
                ", errNo=" + errNo +
                ", offset=" + offset +
                ", size=" + size +
                '}';
    }
}
