/*
 * Adds a ServiceDeviceFindResultDto, read from the "payload" key, to the retCode and retInfo of
 * CommonResponse.
 */
package com.galdarix.library.sumhttp.response;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.library.sumhttp.bean.dto.ServiceDeviceFindResultDto;

/**
 * What the device center knows of a discovered device.
 */
public class ServiceDeviceFindResultResponse extends CommonResponse {

    /**
     * Returned by reference with no check, and null when it was never set, so isSuccess alone does
     * not promise it is present.
     */
    @JSONField(name = "payload")
    private ServiceDeviceFindResultDto payload;

    public ServiceDeviceFindResultDto getPayload() {
        return payload;
    }

    public void setPayload(ServiceDeviceFindResultDto payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "ServiceDeviceFindResultResponse{retCode=" + getRetCode() + ", retInfo=" + getRetInfo() + ", payload=" + payload + '}';
    }
}
