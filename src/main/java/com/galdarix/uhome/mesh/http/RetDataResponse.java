package com.galdarix.uhome.mesh.http;

import com.galdarix.library.sumhttp.response.CommonResponse;

/**
 * Reply of the mesh-net (channel-m2m) calls: the envelope plus retData, kept as JSON text that
 * each call parses into its own type.
 */
public class RetDataResponse extends CommonResponse {

    public String retData;

    public String getRetData() {
        return retData;
    }

    public void setRetData(String retData) {
        this.retData = retData;
    }

    @Override
    public String toString() {
        return "RetDataResponse{retCode=" + getRetCode() + ", retInfo=" + getRetInfo() + ", retData=" + retData + '}';
    }
}
