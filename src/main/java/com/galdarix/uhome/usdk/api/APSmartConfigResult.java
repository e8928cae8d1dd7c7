package com.galdarix.uhome.usdk.api;

/**
 * Outcome of waiting for a device to show up after a SmartLink or soft-AP config: the error and,
 * on success, the device.
 */
public class APSmartConfigResult {

    public uSDKErrorConst resultError;
    public uSDKDevice device;

    public void setResultError(uSDKErrorConst resultError) {
        this.resultError = resultError;
    }

    public void setDevice(uSDKDevice device) {
        this.device = device;
    }
}
