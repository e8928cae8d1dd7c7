/*
 * Wraps the simple discovery payload returned by getDeviceDiscoverInfo. It adds a data field to
 * the upcloud CommonResponse, which supplies retCode and retInfo through getters.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response;

/**
 * 设备发现Response类
 */
public class DeviceDiscoverInfoResponse extends com.galdarix.uhome.upcloud.common.CommonResponse {

    private DeviceDiscoverResponseData data;

    public DeviceDiscoverResponseData getData() {
        return data;
    }

    public void setData(DeviceDiscoverResponseData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "DeviceDiscoverInfoResponse{" +
                "data=" + data +
                ", retCode='" + getRetCode() + '\'' +
                ", retInfo='" + getRetInfo() + '\'' +
                '}';
    }
}
