/*
 * Typed envelope for the lookup: CommonResponse supplies the return code and info, and this class
 * adds the model info as data.
 */
package com.galdarix.uhome.uplus.upscan.data.domain;

import com.galdarix.uhome.upcloud.common.CommonResponse;

public class FetchDeviceModelInfoResponse extends CommonResponse {

    private FetchDeviceModelInfo data;

    public FetchDeviceModelInfo getData() {
        return data;
    }

    public void setData(FetchDeviceModelInfo data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Reads the inherited return code and info through their getters and prints them alongside
        // data.
        return "FetchDeviceModelInfoResponse{" +
                "data=" + data +
                ", retCode='" + getRetCode() + '\'' +
                ", retInfo='" + getRetInfo() + '\'' +
                '}';
    }
}
