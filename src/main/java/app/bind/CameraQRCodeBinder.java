/*
 * Binds a camera to the user's account using a scan code. checkState validates the bind info and
 * starts the overall timer, then startBind fetches a QR code over HTTPS. That fetch is retried
 * every second within the remaining time, and on success the decoded image goes to the caller
 * before DeviceFinder waits for the device to appear. When the cloud answers that a bind time
 * window is required, the binder opens that window and then binds through a security SDK reached
 * by reflection; dynamic proxies implement that SDK's callback interfaces and route the QR image
 * and the bind result back into this object. bindState records the running phase so timeout() can
 * report a phase-specific error. Device success and failure go to bindCallback, set in startBind,
 * while QR images and timeout errors go to qrCodeCallback, set in bindDevice before it delegates
 * to the base task.
 */
package app.bind;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.Encrypt;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.HttpRequestType;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.RetryDo;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;
import com.galdarix.uhome.usdk.bind.CameraQRCodeBindInfo;
import com.galdarix.uhome.usdk.bind.CameraQRCodeInfo;
import com.galdarix.uhome.usdk.bind.IBindCallback;

import app.binding.CloudControlService;
import app.cloud.DeviceSdkFacade;
import app.report.ClassNameRegistry;
import app.report.DeviceFinder;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The type Camera qr code binder.
 *
 */
public class CameraQRCodeBinder extends BaseBindTask implements ICallback<DeviceWrapper> {

    /**
     * Pause between HTTPS QR-code attempts in startHttpsBind; the number of attempts is bounded by
     * whatever is left of the overall timer, not by a fixed count.
     */
    public static final long RETRY_INTERVAL_MS = 1000L;
    public static final long DEFAULT_TIMEOUT_MS = 5 * 1000L;
    /**
     * checkState accepts a uplusID only when its length equals exactly one of these two values, so
     * a 40-character ID is rejected even though it lies between them.
     */
    public static final int UPLUS_ID_MIN_LENGTH = 32;
    public static final int UPLUS_ID_MAX_LENGTH = 64;

    /**
     * Method names the dynamic proxies match to pick a handler; any other method called on a proxy
     * is only logged and returns null.
     */
    public static final String ON_SUCCESS_METHOD = "onSuccess";
    public static final String ON_FAILURE_METHOD = "onFailure";
    public static final String ON_CALLBACK_METHOD = "onCallback";

    /**
     * Compared with the description of a failed QR fetch, which holds the server return code. Each
     * of the first three stops the HTTPS retry loop, and only TIME_WINDOW_REQUIRED leads on to
     * opening a time window.
     */
    public static final String ERROR_CODE_TIME_WINDOW_REQUIRED = "1900018";
    public static final String ERROR_CODE_TIME_WINDOW_CLOSED = "1900019";
    public static final String ERROR_CODE_TIME_WINDOW_FAILED = "1900020";
    public static final String ERROR_CODE_TIME_WINDOW_TIMEOUT = "1900021";

    /**
     * Phases in increasing order; timeout() relies on this order and stays silent for anything
     * below STATE_OPENING_WINDOW, which covers the HTTPS phase and the initial 0.
     */
    public static final int STATE_HTTPS_BIND = 100;
    public static final int STATE_OPENING_WINDOW = STATE_HTTPS_BIND + 1;
    public static final int STATE_SECURITY_SDK_BIND = STATE_OPENING_WINDOW + 1;

    public static final int STATE_DEVICE_VERIFY = STATE_SECURITY_SDK_BIND + 1;
    /**
     * Per-request limit for the HTTPS call, separate from the overall bind timer.
     */
    public static final int HTTP_TIMEOUT_SECONDS = 15;

    /**
     * Set in startBind; device success and bind failures from the HTTPS, security-SDK and
     * device-wait paths are delivered here.
     */
    public IBindCallback<DeviceWrapper> bindCallback;
    /**
     * The running HTTPS retry loop, kept so cancelBind can stop it; it stays null if
     * startHttpsBind returns before creating it.
     */
    public RetryDo retryDo;

    /**
     * One of the STATE_* values, set as each phase begins and read by timeout() to choose its
     * error.
     */
    public int bindState;
    public CameraQRCodeBindInfo cameraBindInfo;
    /**
     * Saved by bindDevice. QR images reach it through a cast to BindCallbackAdapter, so it must be
     * of that type; timeout errors and a missing SDK entry class are reported here too.
     */
    public IBindCallback<DeviceWrapper> qrCodeCallback;
    /**
     * Stamped by each HTTPS fetch so reportBindTrace can record how long the request took.
     */
    public long requestStartTime;
    /**
     * Filled from the security SDK result or from the device found after the HTTPS path, and
     * passed along when bind errors are traced.
     */
    public String deviceId;
    /**
     * Entry class of the security SDK, resolved once at construction; when it is null,
     * bindBySecuritySdk fails at once.
     */
    public Class<?> securitySdkClass;

    /**
     * Instantiates a new Camera qr code binder.
     *
     * @param bindInfo the bind info
     */
    public CameraQRCodeBinder(CameraQRCodeBindInfo bindInfo) {
        super(bindInfo);
        // Flags read by the base bind task; this binder turns device binding on and bind-code
        // support and fetching off.
        setSupportDeviceBind(true);
        setSupportBindCode(false);
        setNeedGetBindCode(false);
        this.cameraBindInfo = bindInfo;
        this.securitySdkClass = ClassNameRegistry.getEntranceClass();
    }

    /**
     * Bind device.
     *
     * @param bind the bind callback
     */
    @Override
    public void bindDevice(IBindCallback<DeviceWrapper> bind) {
        // Kept before delegating, because the image and timeout paths report to this callback
        // rather than the one startBind receives.
        qrCodeCallback = bind;
        super.bindDevice(bind);
    }

    /**
     * On camera bind failure.
     *
     * @param error the error
     */
    public final void onInnerSdkBindFailure(Object error) {
        uSDKLogger.d("Camera bind by inner sdk fail : %s", error);
        // Results that arrive once the timer is no longer ticking are dropped.
        if (!isTicking()) {
            return;
        }

        try {
            // Wraps the SDK error object as a camera-SDK common error; any reflection failure is
            // only logged.
            uSDKError uSDKError = buildFailureError(error);
            bindCallback.onFailure(uSDKError);
        } catch (Exception e) {
            uSDKLogger.w("onCameraBindFailure excp -> %s", e);
        }
    }

    /**
     * On inner sdk bind success.
     *
     * @param result the result
     */
    public final void onInnerSdkBindSuccess(Object result) {
        uSDKLogger.d("Camera bind by inner sdk success : %s", result);
        if (!isTicking()) {
            return;
        }

        try {
            // The result type is known only at run time, so its device ID is read through its
            // declared getDeviceId method.
            Method getDeviceId = result.getClass().getDeclaredMethod("getDeviceId");
            deviceId = (String) getDeviceId.invoke(result);

            // Zero unless bind-code support is enabled on the base task.
            long bindCode = isSupportBindCode() ? getBindCode() : 0L;
            uSDKLogger.d("Reflect deviceId = %s", deviceId);

            // From here on, a timeout is reported as a device-verify failure.
            bindState = STATE_DEVICE_VERIFY;
            uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);

            // A device the manager already knows with a remote net type completes the bind at
            // once, with an empty name. Otherwise DeviceFinder waits for it within the remaining
            // time and reports back through this object's onSuccess and onFailure.
            if (device != null && device.isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE)) {
                DeviceWrapper deviceWrapper = new DeviceWrapper();
                deviceWrapper.setDevice(device);
                deviceWrapper.setDeviceName("");
                bindCallback.onSuccess(deviceWrapper);
            } else {
                DeviceFinder.getInstance().waitForBindDevice(deviceId, "", getRemainTime(TimeUnit.MILLISECONDS), true, bindCode,
                    1, getSRNode(), this);
            }

        } catch (Exception e) {
            // Errors from reflection or from the device lookup are only logged here.
            uSDKLogger.e("onCameraBindSuccess excp -> %s", e);
        }
    }

    /**
     * On device online.
     */
    @Override
    public void onDeviceOnline() {
        // Asks the cloud user facade, if there is one, for the device status using the base task's
        // device ID and trace ID; without a facade nothing happens.
        DeviceSdkFacade deviceSdkFacade = uSDKDeviceManager.getSingleInstance().getCloudUser();
        if (deviceSdkFacade != null) {
            long bindCode = isSupportBindCode() ? getBindCode() : 0L;
            deviceSdkFacade.queryDeviceStatus(getDevId(), bindCode, 1, 5,
                getTraceId(), null);
        }
    }

    /**
     * Prepare bind.
     */
    @Override
    public void prepareBind() {
        // With no app trace node, no service-request node is created, and reportBindTrace and
        // onBindError skip tracing as well.
        if (cameraBindInfo.getAppCsNode() == null) {
            return;
        }
        setSRNode(TraceFactory.getSingleInstance().cameraQRBindSR(cameraBindInfo.getProductCode(),
            cameraBindInfo.getBSSID(), cameraBindInfo.getQRCodeImgSize(), cameraBindInfo.getSsid(),
            cameraBindInfo.getTimeout(), cameraBindInfo.getUplusID(), cameraBindInfo.getPassword(), cameraBindInfo.getAppCsNode()));
    }

    public final void startHttpsBind() {
        uSDKLogger.d("Camera bind by https start!");
        // Returns without reporting anything when the overall time is already used up.
        if (isTimeout()) {
            uSDKLogger.w("Camera bind by https already total timeout!");
            return;
        }

        // timeout() reports nothing for this phase.
        bindState = STATE_HTTPS_BIND;

        // Passed to startDeviceBindWaiting as the start time for the device wait, so that wait is
        // timed from before the QR code was fetched.
        final long startConnectTime = System.currentTimeMillis();
        // Repeats the fetch every RETRY_INTERVAL_MS within the remaining bind time. Each attempt
        // reports through onceEnd, and finish receives the result the loop ends on.
        retryDo = new RetryDo<CameraQRCodeInfo>(getRemainTime(TimeUnit.MILLISECONDS), RETRY_INTERVAL_MS) {

            @Override
            public void onceBegin(long remainingTime) {
                // Starts out as a network error, so an attempt counts as failed unless the success
                // branch overwrites it.
                final CommonResult<CameraQRCodeInfo> rlt = new CommonResult<>();
                rlt.setError(ErrorConst.ERR_USDK_NETWORK_EXCEPTION.toError());
                fetchQrCodeByHttp(cameraBindInfo, new ICallback<CameraQRCodeInfo>() {
                    @Override
                    public void onSuccess(CameraQRCodeInfo cameraQRCodeInfo) {
                        rlt.setError(ErrorConst.RET_USDK_OK.toError());
                        rlt.setData(cameraQRCodeInfo);
                        // The decoded image travels as an extra so finish can pass it to the
                        // QR-code callback; a missing or malformed image string yields a null
                        // bitmap.
                        rlt.putExtra("img", decodeBase64Image(cameraQRCodeInfo.getImg()));
                        onceEnd(rlt);
                        // Traced after onceEnd; reportBindTrace writes code 0 as 00000.
                        reportBindTrace(ErrorConst.RET_USDK_OK.toError());
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        reportBindTrace(error);
                        rlt.setError(error);
                        // Cloud failures put the server return code in the description, which is
                        // the field these constants are matched against.
                        String errorCode = error.getDescription();
                        if (ERROR_CODE_TIME_WINDOW_REQUIRED.equals(errorCode)
                            || ERROR_CODE_TIME_WINDOW_CLOSED.equals(errorCode)
                            || ERROR_CODE_TIME_WINDOW_FAILED.equals(errorCode)) {
                            // A time-window answer ends the retry loop rather than being retried;
                            // any other failure leaves the loop to try again.
                            stop();
                        }
                        onceEnd(rlt);
                    }
                });
            }

            @Override
            public void finish(CommonResult<CameraQRCodeInfo> result) {
                // Both OK and cloud-common results are inspected. For example, a failed response
                // whose return code is ERROR_CODE_TIME_WINDOW_REQUIRED arrives as a cloud-common
                // error with null data and opens the time window. An OK result with data delivers
                // the image and starts the device wait, and a network error goes straight to
                // failure.
                if (ErrorConst.RET_USDK_OK.toError().sameAs(result.getError()) ||
                    ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError().sameAs(result.getError())) {
                    if (result.getData() != null) {
                        ((BindCallbackAdapter) qrCodeCallback).onQRCodeImageCallback(
                            (Bitmap) result.getExtra("img"));
                        // Waits using the bind code from the QR-code response.
                        startDeviceBindWaiting(bindCallback, result.getData().getBindCode(), startConnectTime);
                    } else {
                        if (ERROR_CODE_TIME_WINDOW_REQUIRED.equals(result.getError().getDescription())) {
                            // The callback holds this binder weakly and moves on to the security
                            // SDK once the window opens.
                            openUserTimeWindow(new TimeWindowCallback(CameraQRCodeBinder.this));
                        } else {
                            CallbackCaller.failure(bindCallback, result.getError());
                        }
                    }
                } else {
                    CallbackCaller.failure(bindCallback, result.getError());
                }
            }
        };
        retryDo.start();
    }

    /**
     * Marks the time-window phase for timeout() and asks the cloud control service to open the
     * window with no trace; TimeWindowCallback calls this again for its retries.
     */
    public final void openUserTimeWindow(final ICallback<Void> callback) {
        bindState = STATE_OPENING_WINDOW;
        CloudControlService.getInstance().openBindTimeWindow((Trace) null, callback);
    }

    public final void bindBySecuritySdk() {
        // With no entry class resolved at construction, the failure goes to qrCodeCallback
        // straight away.
        if (securitySdkClass == null) {
            qrCodeCallback.onFailure(ErrorConst.ERR_USDK_CREATE_SECURITY_SDK_BIND_CLASS_FAIL.toError());
            return;
        }
        uSDKLogger.d("Camera bind by inner sdk start!");
        if (isTimeout()) {
            uSDKLogger.w("Camera bind by inner sdk already total timeout!");
            return;
        }

        bindState = STATE_SECURITY_SDK_BIND;
        // The SDK receives the remaining time as whole seconds in an int.
        int timeoutSecond = (int) getRemainTime(TimeUnit.SECONDS);
        try {
            // The SDK singleton and both callback interfaces are found by reflection, so a missing
            // class or method is only logged by the catch below.
            Method getInstanceMethod = securitySdkClass.getDeclaredMethod("getInstance");
            Object object = getInstanceMethod.invoke(null);

            Class<?> hcCallbackClass = ClassNameRegistry.loadClass("ihcCallback");
            Class<?> bindCallbackClass = ClassNameRegistry.loadClass("deviceCallback");

            // Expected parameter order: ssid, password, uplusID, timeout in seconds, the QR-code
            // callback, then the bind-result callback.
            Method bindDeviceMethod = securitySdkClass.getDeclaredMethod("bindDevice",
                String.class, String.class, String.class,
                int.class, hcCallbackClass, bindCallbackClass);
            Object hcCallback = createHcCallbackProxy(hcCallbackClass);
            // This local shadows the bindCallback field; it is the proxy handed to the SDK, not
            // the caller's callback.
            Object bindCallback = createIhcBindProxy(bindCallbackClass);

            bindDeviceMethod.invoke(object, cameraBindInfo.getSsid(), cameraBindInfo.getPassword(), cameraBindInfo.getUplusID(),
                timeoutSecond, hcCallback, bindCallback);
        } catch (Exception e) {
            uSDKLogger.e("Camera bind got error", e);
        }
    }

    /**
     * Asks DeviceFinder to wait for the device to bind within the remaining time, with no known
     * device ID, using the given bind code and timeoutStartTime as the origin of the wait.
     */
    public final void startDeviceBindWaiting(IBindCallback<DeviceWrapper> callback, long bindCode, long timeoutStartTime) {
        long remainTime = getRemainTime(TimeUnit.MILLISECONDS);
        DeviceFinder.getInstance().startBind("", "", bindCode, 1,
            remainTime, this.getSRNode(), isSupportBindCode(), timeoutStartTime,
            getLastBindTimestamp(), new ICallback<DeviceWrapper>() {
                @Override
                public void onSuccess(DeviceWrapper data) {
                    // A null result is dropped and no callback is made.
                    if (data != null) {
                        if (data.getDevice() != null) {
                            // Recorded for later error tracing.
                            deviceId = data.getDevice().getDeviceId();
                        }
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onFailure(uSDKError error) {
                    // Both DeviceFinder timeout variants are rewritten in place to the bind-device
                    // timeout code and text, so the caller sees a single kind of timeout error.
                    if (error.sameAs(ErrorConst.ERR_USDK_TIMEOUT)
                        || error.sameAs(ErrorConst.ERR_USDK_DEVICE_LOCAL_NOT_EXIST_AND_GET_BIND_RESULT_TIMEOUT)) {
                        error.setCode(ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.getErrorId());
                        error.setDescription(ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.getErrorInfo());
                    }
                    callback.onFailure(error);
                }
            });
    }

    /**
     * Builds a run-time implementation of the SDK's bind-result interface. onSuccess and onFailure
     * pass their first argument to the inner-SDK handlers, and every call returns null.
     */
    public final Object createIhcBindProxy(Class<?> clazz) {
        return Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz},
            (proxy, method, args) -> {
                String methodName = method.getName();
                uSDKLogger.d("IHCBindDeviceCallback proxy method = %s", methodName);
                if (ON_SUCCESS_METHOD.equals(methodName)) {
                    onInnerSdkBindSuccess(args[0]);
                } else if (ON_FAILURE_METHOD.equals(methodName)) {
                    onInnerSdkBindFailure(args[0]);
                }
                return null;
            });
    }

    /**
     * Run-time implementation of the SDK's QR-code callback interface; only onCallback is handled,
     * by passing its first argument to handleQrCodeResult.
     */
    public final Object createHcCallbackProxy(Class<?> clazz) {
        return Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz},
            (proxy, method, args) -> {
                String methodName = method.getName();
                uSDKLogger.d("HCCallback proxy method = %s", methodName);
                if (ON_CALLBACK_METHOD.equals(methodName)) {
                    handleQrCodeResult(args[0]);
                }
                return null;
            });
    }

    /**
     * On qrCode Result.
     *
     * @param result the result
     */
    public void handleQrCodeResult(Object result) {
        // Results that arrive after the overall time has run out are ignored.
        if (isTimeout()) {
            uSDKLogger.w("Camera bind by inner sdk qrcode return timeout in total time!");
            return;
        }
        uSDKLogger.d("Camera bind by inner sdk qrcode result = %s", result);
        try {
            String errorCode = extractErrorCode(result);
            // The SDK's success code is read from the static SUCCESS field of its error-result
            // class. This result's code is compared against it, and a match means the result data
            // is the QR bitmap.
            Class<?> errorResultClass = ClassNameRegistry.loadClass("errorResult");

            Field successField = errorResultClass.getDeclaredField("SUCCESS");
            // The field may not be public, so access is opened before the static read.
            if (!successField.isAccessible()) {
                successField.setAccessible(true);
            }

            String innerSdkErrorCode = extractErrorCode(successField.get(null));

            Method getData = result.getClass().getDeclaredMethod("getResultData");
            Object data = getData.invoke(result);

            // If SUCCESS and this result report the same code, the bitmap goes to qrCodeCallback;
            // any other code becomes a camera-SDK error on bindCallback.
            if (innerSdkErrorCode.equals(errorCode)) {
                ((BindCallbackAdapter) qrCodeCallback).onQRCodeImageCallback((Bitmap) data);
            } else {
                uSDKError uSDKError = buildFailureError(result);
                bindCallback.onFailure(uSDKError);
            }
        } catch (Exception e) {
            // Reflection errors are only logged.
            uSDKLogger.e("Camera bind by onCallback error", e);
        }

    }

    /**
     * Reads getErrorCode and getErrorInfo from the SDK object by reflection. The code becomes the
     * failure reason and the message the description of a camera-SDK common error.
     */
    public final uSDKError buildFailureError(Object result) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        uSDKError uSDKError = ErrorConst.ERR_USDK_CAMERA_SDK_COMMON_ERROR.toError();
        String errorCode = extractErrorCode(result);
        String errorMessage = extractErrorInfo(result);
        uSDKError.setFailureReason(errorCode);
        uSDKError.setDescription(errorMessage);
        return uSDKError;
    }

    /**
     * getDeclaredMethod finds only methods declared on the object's own class. A method inherited
     * from a superclass therefore throws NoSuchMethodException.
     */
    public final String extractErrorCode(Object result) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method getErrorCode = result.getClass().getDeclaredMethod("getErrorCode");
        return (String) getErrorCode.invoke(result);
    }

    public final String extractErrorInfo(Object result) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method getErrorInfo = result.getClass().getDeclaredMethod("getErrorInfo");
        return (String) getErrorInfo.invoke(result);
    }

    /**
     * https请求获取绑定二维码
     */
    public final void fetchQrCodeByHttp(CameraQRCodeBindInfo bindInfo, final ICallback<CameraQRCodeInfo> callback) {
        // Stamped before the request is built so the traced span covers the whole call.
        requestStartTime = System.currentTimeMillis();
        // POST to the device-service QR-code endpoint on the runtime's configured domain.
        String url = "https://" + SDKRuntime.getInstance().getUwsDomain() + "/dcs/device-service-2c/get/device/scan/qrcode";
        CustomReqInfo reqInfo = new CustomReqInfo();
        reqInfo.setUrl(url);
        reqInfo.setRequestType(HttpRequestType.POST);
        reqInfo.setHttps(true);
        reqInfo.setTimeout(HTTP_TIMEOUT_SECONDS);
        reqInfo.setNotFixResult(false);

        // The app trace node's trace ID, or an empty string without one, is sent both as the
        // uTraceId header and as the body's sn field.
        String uTraceId = "";
        if (bindInfo.getAppCsNode() != null) {
            uTraceId = bindInfo.getAppCsNode().getTraceId();
        }
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("accessToken", SDKRuntime.getInstance().getToken());
        headerParams.put("apiVersion", "v1");
        headerParams.put("uTraceId", uTraceId);
        reqInfo.setHeaders(headerParams);

        Map<String, Object> bodyParams = new HashMap<>();
        bodyParams.put("sn", uTraceId);
        bodyParams.put("pwd", bindInfo.getPassword());
        bodyParams.put("typeId", bindInfo.getUplusID());
        bodyParams.put("productCode", bindInfo.getProductCode());
        bodyParams.put("ssid", bindInfo.getSsid());
        bodyParams.put("bssid", bindInfo.getBSSID());
        // One image size is used for both height and width.
        bodyParams.put("height", bindInfo.getQRCodeImgSize());
        bodyParams.put("width", bindInfo.getQRCodeImgSize());
        reqInfo.setBody(bodyParams);

        // On success the payload object is parsed. HTTP errors map to a network error and
        // server-side failures to a cloud-common error; each error takes the return code as
        // description and the return info as failure reason, the field pair startHttpsBind checks
        // for time-window codes.
        uAccount.getSingleInstance().sendCustomRequest(SDKRuntime.getInstance().getContext(), reqInfo, new IAccountListener<String>() {
            @Override
            public void onResponseSuccess(String respJson) {
                uSDKLogger.d("CFG&BD", "BD2CLD", "getScanQrcodeByHttp response<%s> success", respJson);
                CameraQRCodeInfo cameraQRCodeInfo = new CameraQRCodeInfo();
                CameraQRCodeInfo qrCodeInfo;
                try {
                    JSONObject object = JSONObject.parseObject(respJson);
                    JSONObject payload = object != null ? object.getJSONObject("payload") : null;
                    // A response without a payload still succeeds, with an empty CameraQRCodeInfo
                    // that finish treats like any other data.
                    if (payload == null) {
                        qrCodeInfo = cameraQRCodeInfo;
                    } else {
                        qrCodeInfo = JSON.parseObject(payload.toString(), CameraQRCodeInfo.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uSDKError uSDKError = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                    uSDKError.setFailureReason(e.getMessage());
                    callback.onFailure(uSDKError);
                    return;
                }
                callback.onSuccess(qrCodeInfo);
            }

            @Override
            public void onHttpError(RespCommonModel error) {
                uSDKLogger.d("CFG&BD", "BD2CLD", "getBindCodeOnceByHttp onHttpError <%s>", error.toString());
                uSDKError uSDKError = ErrorConst.ERR_USDK_NETWORK_EXCEPTION.toError();
                uSDKError.setDescription(error.getRetCode());
                uSDKError.setFailureReason(error.getRetInfo());
                callback.onFailure(uSDKError);
            }

            @Override
            public void onResponseFailed(RespCommonModel respModel) {
                uSDKLogger.d("CFG&BD", "BD2CLD", "getBindCodeOnceByHttp  onResponseFailed<%s>", respModel.toString());
                uSDKError uSDKError = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                uSDKError.setDescription(respModel.getRetCode());
                uSDKError.setFailureReason(respModel.getRetInfo());
                callback.onFailure(uSDKError);
            }
        });
    }

    /**
     * Expects text of the form prefix,payload and decodes only the part between the first and
     * second comma as standard Base64. A null string, a missing comma or bad Base64 is caught and
     * gives null, and BitmapFactory also returns null for bytes that are not an image.
     */
    public final Bitmap decodeBase64Image(String imgStr) {
        Bitmap bitmap = null;
        // Base64图片解码
        try {
            String[] codes = imgStr.split(",");
            byte[] imgBytes = Base64.decode(codes[1], Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Check state u sdk error.
     *
     * @return the u sdk error
     */
    @Override
    public uSDKError checkState() {
        // Checks run in a fixed order and the first problem found is returned; the overall timer
        // starts only when every check passes.
        uSDKError uSDKError = ErrorConst.RET_USDK_OK.toError();
        if (cameraBindInfo == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter uSDKSoftApConfigInfo is null");
            uSDKError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            uSDKError.setFailureReason("bindInfo=null");
            uSDKError.put("bindInfo=null");
            uSDKError.put("bindInfo", "");
            return uSDKError;
        }
        String password = cameraBindInfo.getPassword();
        // A non-empty password must be 8 to 64 characters long; for example, 7 characters gives
        // the length error, while an empty password falls through to the next check.
        if (!TextUtils.isEmpty(password) && (password.length() > 64 || password.length() < 8)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter password length : " + password.length());
            uSDKError = ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.toError();
            uSDKError.setFailureReason("password length=" + password.length());
            uSDKError.put("mPassword", "length=" + password.length());
            return uSDKError;
        }
        if (TextUtils.isEmpty(password)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter password is null ");
            uSDKError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            uSDKError.setFailureReason("password不能为空");
            uSDKError.put("password不能为空");
            uSDKError.put("mPassword", "");
            return uSDKError;
        }

        String SSID = cameraBindInfo.getSsid();
        // The SSID format rules are those of SDKUtils.isAvailableSSID.
        if (!SDKUtils.isAvailableSSID(SSID)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter ssid : " + SSID);
            uSDKError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            uSDKError.setFailureReason("ssid不能为空或者格式不正确");
            uSDKError.put("ssid不能为空或者格式不正确");
            uSDKError.put("ssid", SSID);
            return uSDKError;
        }

        if (TextUtils.isEmpty(cameraBindInfo.getProductCode())) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter productCode is null ");
            uSDKError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            uSDKError.setFailureReason("productCode不能为空");
            uSDKError.put("productCode不能为空");
            uSDKError.put("productCode", "");
            return uSDKError;
        }

        try {
            // Must parse as a non-negative int. Zero passes, "-1" fails the sign check, and "abc"
            // or null fails the parse.
            int qrCodeSize = Integer.parseInt(cameraBindInfo.getQRCodeImgSize());
            if (qrCodeSize < 0) {
                uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter QRCodeImgSize < 0 ");
                uSDKError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                uSDKError.setFailureReason("QRCodeImgSize < 0");
                uSDKError.put("QRCodeImgSize < 0");
                uSDKError.put("QRCodeImgSize", "" + qrCodeSize);
                return uSDKError;
            }
        } catch (Exception ignored) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter QRCodeImgSize is not int ");
            uSDKError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            uSDKError.setFailureReason("QRCodeImgSize非数字");
            uSDKError.put("QRCodeImgSize非数字");
            uSDKError.put("QRCodeImgSize", cameraBindInfo.getQRCodeImgSize());
            return uSDKError;
        }

        String uplusId = cameraBindInfo.getUplusID();
        if (TextUtils.isEmpty(uplusId)
            || (uplusId.length() != UPLUS_ID_MIN_LENGTH
            && uplusId.length() != UPLUS_ID_MAX_LENGTH)) {
            uSDKError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            uSDKError.setFailureReason("uplusID = " + uplusId);
            uSDKError.put("uplusID = " + uplusId);
            uSDKError.put("uplusID", uplusId);
            return uSDKError;
        }


        int timeout = cameraBindInfo.getTimeout();
        // Accepted range is 1 to 300 seconds inclusive.
        if (timeout <= 0 || timeout > 300) {
            uSDKError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            uSDKError.setFailureReason("timeout = " + timeout);
            uSDKError.put("illegal parameter timeout :" + timeout);
            uSDKError.put("mTimeout", "" + timeout);
            return uSDKError;
        }
        // Only a fully valid request reaches this point and starts the overall timer, in seconds.
        startTimer(cameraBindInfo.getTimeout(), TimeUnit.SECONDS);
        return uSDKError;
    }

    /**
     * Adds one DI trace node for an HTTPS fetch; skipped when there is no app trace node or no DI
     * trace can be created.
     */
    public final void reportBindTrace(uSDKError error) {
        if (cameraBindInfo.getAppCsNode() == null) {
            return;
        }
        Trace trace = Trace.createDITrace();
        if (trace == null) {
            uSDKLogger.w("diRespCloudDeviceBindResult:diTrace is empty,so return");
            return;
        }
        String code = "" + error.getCode();
        // Code 0 is written as the five-character string 00000, and any other code as its decimal
        // text.
        if (error.getCode() == 0) {
            code = "00000";
        }
        DITraceNode bindDitraceNode = new DITraceNode("bind", "/dcs/device-service-2c/get/device/scan/qrcode", "", code,
            VersionManager.getInstance().getSDKVersion());
        Map<Object, Object> ipmDic = new HashMap<>();
        ipmDic.put("productCode", cameraBindInfo.getProductCode());
        ipmDic.put("BSSID", cameraBindInfo.getBSSID());
        ipmDic.put("ssid", cameraBindInfo.getSsid());
        ipmDic.put("typeID", cameraBindInfo.getUplusID());
        // Only the MD5 of the ssid and password goes into the trace.
        ipmDic.put("password", Encrypt.md5(cameraBindInfo.getSsid() + cameraBindInfo.getPassword()));

        bindDitraceNode.add("sys", TraceNodeSystem.USDK.name());
        bindDitraceNode.add("prot", "http");
        bindDitraceNode.add("ipm", JSON.toJSONString(ipmDic));
        // Milliseconds elapsed since fetchQrCodeByHttp stamped requestStartTime.
        bindDitraceNode.add("span", "" + (System.currentTimeMillis() - requestStartTime));
        trace.addDITraceNode(cameraBindInfo.getAppCsNode().getTraceId(), bindDitraceNode);
    }

    /**
     * Start bind.
     *
     * @param callback the callback
     */
    @Override
    public void startBind(IBindCallback<DeviceWrapper> callback) {
        // Stored before the HTTPS phase begins, since the later outcomes are delivered through
        // this field.
        this.bindCallback = callback;
        startHttpsBind();
    }

    /**
     * Fail bind.
     *
     * @param callback the callback
     * @param error    the error
     */
    @Override
    public void failBind(ICallback<DeviceWrapper> callback, uSDKError error) {
        // With a null callback the error is only logged at info level.
        if (callback == null) {
            uSDKLogger.i(String.format("bindDevice error = %s ,but callback is null", error));
        } else {
            callback.onFailure(error);
        }
    }

    /**
     * Cancel bind.
     */
    public void cancelBind() {
        // Copied to a local so the null check and the cancel act on the same loop.
        RetryDo retry = retryDo;
        if (retry != null) {
            retry.cancel();
        }
        // Also releases the DeviceFinder singleton.
        DeviceFinder.getInstance().release();
    }

    /**
     * On bind status.
     *
     * @param bindStatus the bind status
     */
    @Override
    public void onBindStatus(int bindStatus) {
        // Any status cancels the task; the value itself is not read.
        cancel();
    }

    /**
     * On bind error.
     *
     * @param error the error
     */
    @Override
    public void onBindError(uSDKError error) {
        // Traced only when an app trace node exists.
        if (cameraBindInfo.getAppCsNode() == null) {
            return;
        }
        // The protocol comes from the error's extended info and defaults to local when it is
        // missing or empty.
        String prot = (String) error.getExtendedInfo().get("prot");
        if (prot == null || prot.isEmpty()) {
            prot = "local";
        }
        int errorCode = error.getCode();
        TraceFactory.getSingleInstance().cameraQRBindSS(errorCode, deviceId, getSRNode(), prot, error.getExtendedString());
    }

    /**
     * Time out.
     */
    @Override
    public void timeout() {
        uSDKLogger.d("Camera bind timeout!");

        // Nothing is reported for the initial or HTTPS state.
        if (bindState < STATE_OPENING_WINDOW) {
            return;
        }

        uSDKError uSDKError;
        // Each later phase maps to its own error: opening the window, the security-side bind and
        // device verification. The last branch covers any other value.
        if (bindState == STATE_OPENING_WINDOW) {
            uSDKError = ErrorConst.ERR_USDK_OPENING_BINDING_TIME_WINDOW_TIMEOUT.toError();
        } else if (bindState == STATE_SECURITY_SDK_BIND) {
            uSDKError = ErrorConst.ERR_USDK_SECURITY_SIDE_BINDING_TIMEOUT.toError();
        } else if (bindState == STATE_DEVICE_VERIFY) {
            uSDKError = ErrorConst.ERR_USDK_DEVICE_VERIFY_FAILED.toError();
        } else {
            uSDKError = ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError();
        }

        // Goes to the callback given to bindDevice, not to bindCallback.
        qrCodeCallback.onFailure(uSDKError);
    }

    /**
     * On success.
     *
     * @param data the data
     */
    @Override
    public void onSuccess(DeviceWrapper data) {
        // Reached from DeviceFinder.waitForBindDevice and delivered only while the timer is
        // ticking.
        uSDKLogger.d("Camera device founded! deviceID = %s", data.getDevice().getDeviceId());
        if (isTicking()) {
            bindCallback.onSuccess(data);
        }
    }

    /**
     * On failure.
     *
     * @param error the error
     */
    @Override
    public void onFailure(uSDKError error) {
        uSDKLogger.d("Camera device founded fail error = %s", error);
        // Delivered only while the timer is ticking.
        if (isTicking()) {
            bindCallback.onFailure(error);
        }
    }

    /**
     * Handles the result of opening the bind time window. It holds the binder weakly, continues
     * with the security SDK on success and reopens the window after 500 ms on failure, as long as
     * the binder still exists and has not timed out.
     */
    public static class TimeWindowCallback implements ICallback<Void> {

        public WeakReference<CameraQRCodeBinder> bindRef;
        /**
         * Set on the first failure; it changes only the wording of later log lines.
         */
        public boolean retryAttempted;

        public TimeWindowCallback(CameraQRCodeBinder bind) {
            bindRef = new WeakReference<>(bind);
        }

        @Override
        public void onSuccess(Void unused) {
            if (retryAttempted) {
                uSDKLogger.d("Camera bind retry open user time window success!");
            } else {
                uSDKLogger.d("Camera bind open user time window success!");
            }

            // A binder that has been garbage-collected, or one whose timer has expired, ends the
            // flow without a callback.
            CameraQRCodeBinder bind = bindRef.get();
            if (bind == null) {
                uSDKLogger.w("Camera bind origin bind object has release!");
                return;
            }
            if (bind.isTimeout()) {
                uSDKLogger.w("Camera bind open user time window success, but already timeout!");
                return;
            }

            bind.bindBySecuritySdk();
        }

        @Override
        public void onFailure(uSDKError error) {
            if (retryAttempted) {
                uSDKLogger.d("Camera bind retry open user time window fail = %s", error);
            } else {
                uSDKLogger.d("Camera bind open user time window fail = %s", error);
            }

            CameraQRCodeBinder bind = bindRef.get();
            if (bind == null) {
                uSDKLogger.w("Camera bind origin bind object has release!");
                return;
            }
            if (bind.isTimeout()) {
                uSDKLogger.w("Camera bind open user time window failure, but already timeout!");
                return;
            }

            // This callback passes itself again, so later results are logged as retries.
            retryAttempted = true;
            // retry opening the time window after a short delay
            uSDKAsyncTask.execute(() -> bind.openUserTimeWindow(this), 500L, TimeUnit.MILLISECONDS);
        }
    }
}
