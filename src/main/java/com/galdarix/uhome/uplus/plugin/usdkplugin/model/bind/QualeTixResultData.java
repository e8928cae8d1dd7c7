package com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind;

import org.json.JSONObject;

/**
 * A bind result that also carries whether it came from a bound event.
 */
public class QualeTixResultData extends BindResultData {
    private boolean isBoundEvent;

    /**
     * The no-argument parent constructor already sets isCallback to false.
     */
    public QualeTixResultData(){
        isBoundEvent = false;
    }

    public QualeTixResultData(JSONObject data, String errorCode, String errorInfo, boolean isSuccess, boolean isCallback, boolean isBoundEvent) {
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
     * Always builds a failed, non-callback result, and also records isBoundEvent.
     */
    public static QualeTixResultData  createQualeTixResult(JSONObject data, String errorCode, String errorInfo, boolean isBoundEvent){
        QualeTixResultData bindResultData = new QualeTixResultData();
        bindResultData.setSuccess(false);
        bindResultData.setCallback(false);
        bindResultData.setData(data);
        bindResultData.setErrorCode(errorCode);
        bindResultData.setErrorInfo(errorInfo);
        bindResultData.setBoundEvent(isBoundEvent);

        return bindResultData;
    }

    /**
     * Has the same signature as the parent's static factory but returns this subtype. isBoundEvent
     * stays false.
     */
    public static QualeTixResultData createFailureBindResult(JSONObject data, String errorCode, String errorInfo){
        QualeTixResultData bindResultData = new QualeTixResultData();
        bindResultData.setSuccess(false);
        bindResultData.setCallback(false);
        bindResultData.setData(data);
        bindResultData.setErrorCode(errorCode);
        bindResultData.setErrorInfo(errorInfo);

        return bindResultData;
    }
}
