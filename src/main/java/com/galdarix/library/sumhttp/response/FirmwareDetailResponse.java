/*
 * Reads a FirmwareDetail from the "data" key, not "payload", on top of the CommonResponse
 * envelope; FirmwareDetailVo's constructor takes this same type.
 */
package com.galdarix.library.sumhttp.response;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.library.sumhttp.bean.FirmwareDetail;

/**
 * Firmware package detail of a FOTA query.
 */
public class FirmwareDetailResponse extends CommonResponse {

    @JSONField(name = "data")
    private FirmwareDetail data;

    public FirmwareDetail getData() {
        return data;
    }

    public void setData(FirmwareDetail data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints data through FirmwareDetail's own toString.
        return "FirmwareDetailResponse{retCode=" + getRetCode() + ", retInfo=" + getRetInfo() + ", data=" + data + '}';
    }
}
