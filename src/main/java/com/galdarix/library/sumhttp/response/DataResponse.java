package com.galdarix.library.sumhttp.response;

import com.galdarix.library.json.annotation.JSONField;

/**
 * A reply whose data is kept as JSON text, to be parsed into the caller's type.
 */
public class DataResponse extends CommonResponse {

    @JSONField(name = "data")
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "DataResponse{retCode=" + getRetCode() + ", retInfo=" + getRetInfo() + ", data=" + data + '}';
    }
}
