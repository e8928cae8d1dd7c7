/*
 * The bind-info response that AppServerRepository.getDiscoverDeviceBindInfo returns on both
 * platforms. data holds the payload, and retCode and retInfo come from this package's
 * CommonResponse.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response;

public class GetProductionInfoResponse extends CommonResponse {

    public GetProductionInfoData data;

    public GetProductionInfoData getData() {
        return data;
    }

    public void setData(GetProductionInfoData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GetProductionInfoResponse{" +
                "data=" + data +
                ", retCode='" + retCode + '\'' +
                ", retInfo='" + retInfo + '\'' +
                '}';
    }
}
