/*
 * Extends the bind result with a flag marking whether the result belongs to a bound event. Both
 * factories build a result that is not successful and not a callback; they differ only in whether
 * they set that flag.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind;

import org.json.JSONObject;

public class BatchBindResultData extends BindResultData {
    private boolean isBoundEvent;

    public BatchBindResultData(){
        isBoundEvent = false;
    }

    public BatchBindResultData(JSONObject data, String errorCode, String errorInfo, boolean isSuccess, boolean isCallback, boolean isBoundEvent) {
        super(data, errorCode, errorInfo, isSuccess, isCallback);
        this.isBoundEvent = isBoundEvent;
    }

    public boolean isBoundEvent() {
        return isBoundEvent;
    }

    public void setBoundEvent(boolean boundEvent) {
        isBoundEvent = boundEvent;
    }

    /**
     * Sets isSuccess to false whatever error code is passed, so a successful batch result needs
     * setSuccess(true) afterwards.
     */
    public static BatchBindResultData  createBatchBindResult(JSONObject data, String errorCode, String errorInfo, boolean isBoundEvent){
        BatchBindResultData bindResultData = new BatchBindResultData();
        bindResultData.setSuccess(false);
        bindResultData.setCallback(false);
        bindResultData.setData(data);
        bindResultData.setErrorCode(errorCode);
        bindResultData.setErrorInfo(errorInfo);
        bindResultData.setBoundEvent(isBoundEvent);

        return bindResultData;
    }

    /**
     * Hides the parent's static method of the same signature; called through this class, it
     * returns a BatchBindResultData whose isBoundEvent stays false.
     */
    public static BatchBindResultData createFailureBindResult(JSONObject data, String errorCode, String errorInfo){
        BatchBindResultData bindResultData = new BatchBindResultData();
        bindResultData.setSuccess(false);
        bindResultData.setCallback(false);
        bindResultData.setData(data);
        bindResultData.setErrorCode(errorCode);
        bindResultData.setErrorInfo(errorInfo);

        return bindResultData;
    }
}
