/*
 * Caches a bind that timed out and lets the caller retry it. Setters fill the cached device id,
 * bind code, error, trace node and other fields on a shared singleton. retryBindDevice then checks
 * that the SDK is started, that the timeout is 10 to 180 seconds and that the cached error is the
 * need-retry timeout. It retries either as a user bind through DeviceBindingManager or by querying
 * the bind result through DeviceFinder. Each outcome goes through handleBindSuccess or
 * handleBindFailure, which add a trace record when a trace node is set and then call the caller's
 * callback.
 */
package com.galdarix.uhome.usdk.bind;

import app.report.DeviceFinder;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKState;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import app.bind.DeviceBindingManager;

public class RetryBindDeviceHandler {
    /**
     * Callback from the latest retryBindDevice call; errorCallback reads this field, so it has to
     * be set before that object is used.
     */
    private ICallback<uSDKDevice> callback;

    private String deviceId;
    private String uplusId;
    private String meshDeviceKey;
    private long bindCode;
    private int bindCodeFrom;
    private uSDKError sdkError;
    private boolean isUserBind;
    private TraceNode traceNode;
    private boolean needRetryReq;
    private String bindType;
    private String uid;
    /**
     * Bind timestamp read in setDeviceId, 0 when no device info was found; only the result-query
     * path uses it.
     */
    private long bindTimestamp;
    private long ts1;

    /**
     * Trace node made at the start of each retryBindDevice when traceNode is set; both success and
     * failure traces report against it.
     */
    private TraceNode srNode;

    /**
     * Holder class for lazy creation: the JVM builds INSTANCE when getSingleInstance() first
     * touches this class, and every caller of getSingleInstance() shares that instance and its
     * cached fields.
     */
    private static class SingletonHolder {
        private static final RetryBindDeviceHandler INSTANCE = new RetryBindDeviceHandler();
    }

    public static RetryBindDeviceHandler getSingleInstance() {
        return RetryBindDeviceHandler.SingletonHolder.INSTANCE;
    }


    public void setTs1(long ts1){
        this.ts1 = ts1;
    }
    /**
     * Stores the device and user ids and looks up the device info to record its bind timestamp,
     * falling back to 0 when the manager has no info for this pair.
     */
    public RetryBindDeviceHandler setDeviceId(String deviceId,String uid) {
        this.deviceId = deviceId;
        this.uid = uid;
        UHomeDeviceInfo deviceInfo = UHomeDeviceManager.getInstance().getInfoById(uid, deviceId,"");
        if (deviceInfo != null) {
            this.bindTimestamp = deviceInfo.getDeviceInfo().getBindTimestamp();
        } else {
            this.bindTimestamp = 0;
        }
        return this;
    }

    public RetryBindDeviceHandler setUplusId(String uplusId) {
        this.uplusId = uplusId;
        return this;
    }

    public RetryBindDeviceHandler setMeshDeviceKey(String meshDeviceKey) {
        this.meshDeviceKey = meshDeviceKey;
        return this;
    }

    public RetryBindDeviceHandler setBindCode(long bindCode) {
        this.bindCode = bindCode;
        return this;
    }

    public RetryBindDeviceHandler setBindCodeFrom(int bindCodeFrom) {
        this.bindCodeFrom = bindCodeFrom;
        return this;
    }

    public RetryBindDeviceHandler setErrorConst(uSDKError sdkError) {
        this.sdkError = sdkError;
        return this;
    }

    public RetryBindDeviceHandler setIsUserBind(boolean isUserBind) {
        this.isUserBind = isUserBind;
        return this;
    }

    public RetryBindDeviceHandler setTraceNode(TraceNode traceNode) {
        this.traceNode = traceNode;
        return this;
    }

    public RetryBindDeviceHandler setNeedRetryReq(boolean needRetryReq) {
        this.needRetryReq = needRetryReq;
        return this;
    }

    public RetryBindDeviceHandler setBindType(String bindType) {
        this.bindType = bindType;
        return this;
    }

    public int getBindCodeFrom() {
        return bindCodeFrom;
    }

    public String getRetryDeviceId() {
        return deviceId;
    }

    public String getRetryUplusId() {
        return uplusId;
    }

    public String getRetryMeshDeviceKey() {
        return meshDeviceKey;
    }

    public long getRetryBindCode() {
        return bindCode;
    }

    public uSDKError getRetrySdkError() {
        return sdkError;
    }

    public boolean isUserBind() {
        return isUserBind;
    }

    public TraceNode getRetryTraceNode() {
        return traceNode;
    }

    public boolean isNeedRetryReq() {
        return needRetryReq;
    }

    public String getBindType() {
        return bindType;
    }

    /**
     * True before setDeviceId is called or after clearCache(); retryBindDevice then reports that
     * no retry is needed.
     */
    public boolean isCaCheNull() {
        return this.deviceId == null;
    }

    /**
     * Resets the cached bind so isCaCheNull() turns true; bindCodeFrom goes to -1 rather than 0.
     */
    public void clearCache() {
        this.deviceId = null;
        this.uplusId = null;
        this.meshDeviceKey = null;
        this.bindCode = 0;
        this.bindCodeFrom = -1;
        this.sdkError = null;
        this.isUserBind = false;
        this.traceNode = null;
        this.bindType = null;
        this.srNode = null;
        this.bindTimestamp = 0;
        this.ts1 = 0;
    }

    public TraceNode getSrNode() {
        return srNode;
    }

    @Override
    public String toString() {
        return "RetryBindDeviceHandler{" +
                "retryDeviceId='" + deviceId + '\'' +
                ", retryUplusId='" + uplusId + '\'' +
                ", retryMeshDeviceKey='" + meshDeviceKey + '\'' +
                ", retryBindCode=" + bindCode +
                ", bindCodeFrom=" + bindCodeFrom +
                ", retrySdkError=" + sdkError +
                ", isUserBind=" + isUserBind +
                ", retryTraceNode=" + traceNode +
                ", isNeedRetryReq=" + needRetryReq +
                ", retryBindType='" + bindType + '\'' +
                ", ts1=" + ts1 +
                '}';
    }

    /**
     * Retries the cached bind, with timeout given in seconds, and reports the outcome through
     * callback.
     */
    public void retryBindDevice(final int timeout, final ICallback<uSDKDevice> callback) {
        uSDKLogger.d("retryBindDevice info : %s", toString());
        // The trace node is made before any check, so even an early failure is traced against it.
        if (traceNode != null) {
            srNode = TraceFactory.getSingleInstance().retryBindDeviceSR(deviceId, "local", timeout, traceNode);
        }
        // Fails straight to the given callback when the SDK is not started; this runs before the
        // field is set, so handleBindFailure gets the parameter directly.
        if (uSDKState.STATE_STARTED != uSDKManager.getSingleInstance().getSDKState()) {
            handleBindFailure(ErrorConst.ERR_USDK_UNSTARTED.toError(), callback);
            return;
        }
        // Must come before the checks below, because errorCallback reports only to this field and
        // stays silent while it is null.
        this.callback = callback;

        // timeout is given in seconds
        if (timeout < 10 || timeout > 180) {
            // An out-of-range timeout also replaces the cached error with the invalid-param error
            // through errorCallback, and a later retry checks that cached error against the
            // need-retry error.
            reportInvalidParam(errorCallback);
            return;
        }

        // Seconds to milliseconds: 60 becomes 60000, and the 180 upper bound keeps the product far
        // from int overflow.
        int timeout2 = timeout * 1000;
        // only a cached bind that timed out with "need retry" may be retried
        if (isCaCheNull() || sdkError == null || !sdkError.sameAs(ErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND)) {
            reportNoNeedRetry(errorCallback);
            return;
        }

        // A user bind runs the bind again with the uplus id; otherwise the bind result is queried
        // again, passing whether a bind code exists, ts1 and the stored bind timestamp.
        if (isUserBind()) {
            DeviceBindingManager.getInstance().bindDeviceWithRetry(deviceId, uid, uplusId, bindCode,
                    bindCodeFrom, timeout2, srNode,
                    new ICallback<DeviceWrapper>() {
                        @Override
                        public void onSuccess(DeviceWrapper deviceWrapper) {
                            dispatchSuccess(RetryBindDeviceHandler.this, deviceWrapper, callback);
                        }

                        @Override
                        public void onFailure(uSDKError sdkError) {
                            dispatchFailure(RetryBindDeviceHandler.this, sdkError, callback);
                        }
                    });
        } else {
            DeviceFinder.getInstance().retryQueryBindResult(deviceId, uid, bindCode,
                    bindCodeFrom, timeout2, srNode, bindCode > 0, ts1, bindTimestamp,
                    new ICallback<DeviceWrapper>() {
                        @Override
                        public void onSuccess(DeviceWrapper deviceWrapper) {
                            dispatchSuccess(RetryBindDeviceHandler.this, deviceWrapper, callback);
                        }

                        @Override
                        public void onFailure(uSDKError sdkError) {
                            // Maps the local-not-found result timeout to the need-retry error so
                            // the caller sees that it can retry; the parameter shadows the field,
                            // so the cached error stays as it was and still permits another retry.
                            if (sdkError != null && sdkError.sameAs(ErrorConst.ERR_USDK_DEVICE_LOCAL_NOT_EXIST_AND_GET_BIND_RESULT_TIMEOUT)) {
                                sdkError = ErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.toError();
                            }
                            dispatchFailure(RetryBindDeviceHandler.this, sdkError, callback);
                        }
                    });
        }
    }

    /**
     * Reports failures found inside retryBindDevice before any binding call; onFailure records the
     * error as the cached one, then passes it to the saved callback.
     */
    private ICallback<DeviceWrapper> errorCallback = new ICallback<DeviceWrapper>() {
        @Override
        public void onSuccess(DeviceWrapper deviceWrapper) {
            if (callback != null) {
                RetryBindDeviceHandler.this.getSingleInstance().clearCache();
                dispatchSuccess(RetryBindDeviceHandler.this, deviceWrapper, callback);
            }
        }

        @Override
        public void onFailure(uSDKError sdkError) {
            if (callback != null) {
                RetryBindDeviceHandler.this.getSingleInstance().setErrorConst(sdkError);
                dispatchFailure(RetryBindDeviceHandler.this, sdkError, callback);
            }
        }
    };

    /**
     * Static helpers that route both binding paths into the instance handlers.
     */
    private static void dispatchSuccess(RetryBindDeviceHandler retryBindDeviceHandler, DeviceWrapper deviceWrapper, ICallback<uSDKDevice> callback) {
        retryBindDeviceHandler.handleBindSuccess(deviceWrapper, callback);
    }

    private static void dispatchFailure(RetryBindDeviceHandler retryBindDeviceHandler, uSDKError sdkError, ICallback<uSDKDevice> callback) {
        retryBindDeviceHandler.handleBindFailure(sdkError, callback);
    }

    private void reportNoNeedRetry(ICallback<DeviceWrapper> callback) {
        if (callback != null) {
            uSDKLogger.d("retryBindError");
            callback.onFailure(ErrorConst.ERR_USDK_NO_NEED_RETYR_BIND.toError());
        }
    }

    private void reportInvalidParam(ICallback<DeviceWrapper> callback) {
        if (callback != null) {
            uSDKLogger.d("retryBindInvalidParam");
            callback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
        }
    }

    /**
     * Traces success with the device name in the ip argument and the OK code, then passes the
     * wrapped uSDKDevice to the caller.
     */
    private void handleBindSuccess(DeviceWrapper deviceWrapper, ICallback<uSDKDevice> callback) {
        if (traceNode != null) {
            String ip = deviceWrapper.getDeviceName();
            TraceFactory.getSingleInstance().retryBindDeviceSS(deviceId, ip,
                    ErrorConst.RET_USDK_OK.getErrorId(), getSrNode(), "");
        }
        CallbackCaller.success(callback, deviceWrapper.getDevice());
    }

    /**
     * Traces the failure code and extended string, using the extended info value under "prot" as
     * the ip, then reports the error through CallbackCaller.
     */
    private void handleBindFailure(uSDKError error, ICallback<uSDKDevice> callback) {
        if (traceNode != null) {
            String ip = (String) error.getExtendedInfo().get("prot");
            TraceFactory.getSingleInstance().retryBindDeviceSS(deviceId, ip,
                    error.getCode(), getSrNode(), error.getExtendedString());
        }
        CallbackCaller.failure(callback, error);
    }
}
