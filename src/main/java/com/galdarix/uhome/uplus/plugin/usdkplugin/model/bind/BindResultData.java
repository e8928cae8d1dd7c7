/*
 * Carries the outcome of a bind operation: a JSON payload, an error code and text, success and
 * callback flags, and an optional event name and extra object. The fields are public and can also
 * be read and written through the getters and setters. The static factories fill in the common
 * success and failure shapes.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind;

import org.json.JSONObject;

public class BindResultData {
    public JSONObject data;
    public String errorCode;
    public String errorInfo;
    public boolean isSuccess;
    public boolean isCallback;
    /**
     * No factory sets bindEvent or extraData, so both stay null until assigned directly.
     */
    public String bindEvent;
    public Object extraData;

    /**
     * Leaves data, errorCode and errorInfo null and isSuccess false.
     */
    public BindResultData(){
        isCallback = false;
    }

    public BindResultData(JSONObject data, String errorCode, String errorInfo, boolean isSuccess, boolean isCallback) {
        this.data = data;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.isSuccess = isSuccess;
        this.isCallback = isCallback;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public boolean isCallback() {
        return isCallback;
    }

    public void setCallback(boolean callback) {
        isCallback = callback;
    }

    public String getBindEvent() {
        return bindEvent;
    }

    public void setBindEvent(String bindEvent) {
        this.bindEvent = bindEvent;
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    /**
     * Passes a fresh empty JSONObject, so data is never null on this path.
     */
    public static BindResultData createFailureBindResult(String errorCode, String errorInfo){
        return createFailureBindResult(new JSONObject(), errorCode, errorInfo);
    }

    /**
     * The given data is stored as passed, so a null argument leaves data null.
     */
    public static BindResultData createFailureBindResult(JSONObject data, String errorCode, String errorInfo){
        BindResultData bindResultData = new BindResultData();
        bindResultData.setSuccess(false);
        bindResultData.setCallback(false);
        bindResultData.setData(data);
        bindResultData.setErrorCode(errorCode);
        bindResultData.setErrorInfo(errorInfo);

        return bindResultData;
    }

    /**
     * Error code and text are set to empty strings, so on success they are non-null.
     */
    public static BindResultData createSuccessBindResult(JSONObject data){
        BindResultData bindResultData = new BindResultData();
        bindResultData.setSuccess(true);
        bindResultData.setCallback(false);
        bindResultData.setData(data);
        bindResultData.setErrorCode("");
        bindResultData.setErrorInfo("");

        return bindResultData;
    }
}
