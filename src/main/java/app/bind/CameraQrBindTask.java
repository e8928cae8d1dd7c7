/*
 * Runs a camera QR-code device bind on top of BaseDeviceBinder. checkState validates the bind info
 * and starts the overall timer, and doBind then repeatedly POSTs to the cloud QR-code endpoint at
 * one-second intervals. The cloud reply picks the branch: an old device opens the user time
 * window, retried every 0.5 s, and then calls a reflectively loaded inner SDK whose proxied
 * callbacks deliver the QR image and the bind result. Otherwise the bind code from the reply is
 * polled through DeviceFinder. bindStage records progress so timeout() can report which stage
 * expired, and several callbacks are dropped once the timer is no longer ticking or has timed out.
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
import com.galdarix.uhome.usdk.bind.QRCodeImageResult;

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
 * 摄像头二维码绑定
 * <h3>流程</h3>
 * <li>通过 HTTPS 按 1 秒间隔重试获取二维码</li>
 * <li>老设备先打开用户时间窗口，再通过内部 SDK 绑定，并由内部 SDK 回调二维码图片</li>
 * <li>其他设备直接使用二维码接口返回的绑定码查询绑定结果</li>
 * <h3>说明</h3>
 * <li><strong>内部 SDK</strong> 指安全版 SDK，通过反射调用</li>
 */
public class CameraQrBindTask extends BaseDeviceBinder implements ICallback<DeviceWrapper> {

    /**
     * Interval between QR-code request attempts in startHttpsBind.
     */
    public static final long ONE_SECOND_MILLIS = 1000L;
    public static final long FIVE_SECONDS_MILLIS = 5000L;
    /**
     * The only uplusID lengths that checkState accepts.
     */
    public static final int TYPE_ID_LENGTH_SHORT = 32;
    public static final int TYPE_ID_LENGTH_LONG = 64;

    // 内部 SDK 绑定回调方法名称
    public static final String SUCCESS_METHOD = "onSuccess";
    public static final String FAILURE_METHOD = "onFailure";
    // 内部 SDK 二维码回调方法名称
    public static final String CALLBACK_METHOD = "onCallback";

    // 公有云返回的错误码
    public static final String ERR_CODE_RETRY_OPEN_WINDOW = "1900018";
    /**
     * The first three codes stop the QR retry loop at once; only ERR_CODE_RETRY_OPEN_WINDOW sets
     * needOpenWindow on the QR result.
     */
    public static final String ERR_CODE_BIND_PENDING = "1900019";
    public static final String ERR_CODE_BIND_WINDOW_CLOSED = "1900020";
    public static final String ERR_CODE_BIND_RETRY_LIMIT = "1900021";

    /**
     * Stage values are ordered: timeout() ignores anything below STAGE_OPEN_WINDOW, so an expiry
     * during the QR request stage produces no callback from timeout().
     */
    public static final int STAGE_QR_REQUEST = 100;
    public static final int STAGE_OPEN_WINDOW = 101;
    public static final int STAGE_INNER_SDK = 102;
    public static final int STAGE_DEVICE_FOUND = 103;

    // 二维码阶段请求的超时时间，单位：秒
    public static final int QR_REQUEST_TIMEOUT_SEC = 15;

    /**
     * Set at the start of every QR request; traceBindResult reports the time elapsed since then as
     * the span.
     */
    public long lastRequestTime;
    // 缓存设备 ID
    public String deviceId;
    // bindDevice 入口传入的回调
    public IBindCallback<DeviceWrapper> deviceBindCallback;
    // 绑定流程的结果回调
    public IBindCallback<DeviceWrapper> bindCallback;
    /**
     * Starts at 0 until startHttpsBind sets STAGE_QR_REQUEST; each later stage is set just before
     * the step it names, so timeout() can pick a matching error.
     */
    public int bindStage;
    public CameraQRCodeBindInfo bindInfo;
    // 内部 SDK 的类引用
    public Class<?> securitySdkClass;

    /**
     * @param bindInfo 绑定信息
     */
    public CameraQrBindTask(CameraQRCodeBindInfo bindInfo) {
        // With bind-code support off, the bindCode values passed from onInnerBindSuccess and
        // onDeviceOnline stay 0 unless the flag is changed later.
        super(bindInfo);
        setSupportDeviceBind(true);
        setSupportBindCode(false);
        setNeedGetBindCode(false);
        this.bindInfo= bindInfo;
        // May be null; startInnerSdkBind checks this and fails the bind with a create-class error.
        securitySdkClass = ClassNameRegistry.getEntranceClass();
    }

    @Override
    public void bindDevice(IBindCallback<DeviceWrapper> callback) {
        // The caller's callback is kept apart from bindCallback: timeout(), startInnerSdkBind and
        // handleQrCodeResult report to it directly, and handleQrCodeResult casts it to
        // BindCallbackAdapter to pass on the QR image.
        deviceBindCallback = callback;
        super.bindDevice(callback);
    }

    @Override
    public void doBind(IBindCallback<DeviceWrapper> callback) {
        // The callback given here receives the flow's results from the QR, inner SDK and
        // device-finder steps.
        bindCallback = callback;
        startHttpsBind();
    }

    @Override
    public uSDKError checkState() {
        // Checks run in order and the first failure is returned; the timer is started only when
        // every check passes.
        uSDKError result = ErrorConst.RET_USDK_OK.toError();
        if (bindInfo == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter uSDKSoftApConfigInfo is null");
            result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            result.setFailureReason("bindInfo=null");
            result.put("bindInfo=null");
            result.put("bindInfo", "");
            return result;
        }

        // check password
        String password = bindInfo.getPassword();
        // An empty password or one of 8 to 64 characters passes this check. For example, 7 or 65
        // characters returns a length error, while an empty password passes here but is rejected
        // just below with an invalid-parameter error, so in effect 8 to 64 are required.
        if (TextUtils.isEmpty(password) || (password.length() <= 64 && password.length() >= 8)) {
            // OK
        } else {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter password length : " + password.length());
            result = ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.toError();
            result.setFailureReason("password length=" + password.length());
            result.put("mPassword", "length=" + password.length());
            return result;
        }
        if (TextUtils.isEmpty(password)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter password is null ");
            result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            result.setFailureReason("password不能为空");
            result.put("password不能为空");
            result.put("mPassword", "");
            return result;
        }
        // check ssid
        String ssid = bindInfo.getSsid();
        if ( SDKUtils.isAvailableSSID(ssid)) {
            // OK
        } else {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter ssid : " + ssid);
            result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            result.setFailureReason("ssid不能为空或者格式不正确");
            result.put("ssid不能为空或者格式不正确");
            result.put("ssid", ssid);
            return result;
        }

        // check productCode
        if (!TextUtils.isEmpty(bindInfo.getProductCode())) {
            // OK
        } else {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter productCode is null ");
            result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            result.setFailureReason("productCode不能为空");
            result.put("productCode不能为空");
            result.put("productCode", "");
            return result;
        }

        // QRCodeImgSize
        try {
            // A null or non-numeric size makes parseInt throw and lands in the catch; "0" is
            // accepted.
            int imgSize = Integer.parseInt(bindInfo.getQRCodeImgSize());
            if (imgSize < 0) {
                uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter QRCodeImgSize < 0 ");
                result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                result.setFailureReason("QRCodeImgSize < 0");
                result.put("QRCodeImgSize < 0");
                result.put("QRCodeImgSize", ""+imgSize);
                return result;
            }

        } catch (Exception e) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter QRCodeImgSize is not int ");
            result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            result.setFailureReason("QRCodeImgSize非数字");
            result.put("QRCodeImgSize非数字");
            result.put("QRCodeImgSize", bindInfo.getQRCodeImgSize());
            return result;
        }

        // check uplusID
        String uplusID = bindInfo.getUplusID();
        // Length must be exactly 32 or 64, e.g. a 40-character id is rejected.
        if (!TextUtils.isEmpty(uplusID) && (uplusID.length() == TYPE_ID_LENGTH_SHORT
                || uplusID.length() == TYPE_ID_LENGTH_LONG)) {
            // OK
        } else {
            result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            result.setFailureReason("uplusID = " + uplusID);
            result.put("uplusID = " + uplusID);
            result.put("uplusID",  uplusID);
            return result;
        }

        // check timeout 秒
        int timeout = bindInfo.getTimeout();
        // Accepted timeout range is 1 to 300 seconds.
        if (timeout <= 0 || timeout > 300) {
            result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            result.setFailureReason("timeout = " + timeout);
            result.put("illegal parameter timeout :" + timeout);
            result.put("mTimeout", "" + timeout);
            return result;
        }

        // All later getRemainTime and isTimeout calls are measured against this timer.
        startTimer(bindInfo.getTimeout(), TimeUnit.SECONDS);

        return result;
    }

    /**
     * 内部 SDK 绑定失败回调
     */
    public final void onInnerBindFailure(Object error) {
        // Reached through the deviceCallback proxy's onFailure. Once the timer has stopped the
        // call is ignored, and a reflection error while building the error is only logged.
        uSDKLogger.d("Camera bind by inner sdk fail : %s", error);
        if (!isTicking()) {
            return;
        }

        try {
            uSDKError uSDKError = buildFailureError(error);
            bindCallback.onFailure(uSDKError);

        } catch (Exception e) {
            uSDKLogger.w("onCameraBindFailure excp -> %s", e);
        }
    }

    /**
     * 内部 SDK 绑定成功回调
     */
    public final void onInnerBindSuccess(Object error) {
        uSDKLogger.d("Camera bind by inner sdk success : %s", error);
        if (!isTicking()) {
            return;
        }

        try {
            // The argument is the inner SDK's success payload; its getDeviceId is found by
            // reflection, so it must be declared on the payload's own class.
            Method getDeviceId = error.getClass().getDeclaredMethod("getDeviceId");
            deviceId = (String) getDeviceId.invoke(error);

            long bindCode = 0;
            if (isSupportBindCode()) {
                bindCode = getBindCode();
            }

            uSDKLogger.d("Reflect deviceId = %s", deviceId);

            // Set before the device lookup so that a timeout from here on reports a device-verify
            // failure.
            this.bindStage = STAGE_DEVICE_FOUND;

            uSDKDevice lanDevice = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
            // A device already known locally and reachable remotely succeeds at once with an empty
            // name; otherwise DeviceFinder waits for it for the remaining milliseconds and reports
            // back through this object's onSuccess or onFailure.
            if (lanDevice != null && lanDevice.isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE)) {
                // 设备已可远程访问，直接返回成功
                DeviceWrapper dev = new DeviceWrapper();
                dev.setDevice(lanDevice);
                dev.setDeviceName("");
                bindCallback.onSuccess(dev);

            } else {
                // 进入设备绑定查询流程
                DeviceFinder.getInstance().waitForBindDevice(deviceId, "", getRemainTime(TimeUnit.MILLISECONDS),
                    true, bindCode, 1, getSRNode(), this);
            }

        } catch (Exception e) {
            // No callback is invoked on this path; the exception is only logged.
            uSDKLogger.e("onCameraBindSuccess excp -> %s", e);
        }
    }

    @Override
    public void onDeviceOnline() {
        // Without a cloud user nothing is queried; otherwise the device status is queried for
        // getDevId with the current bind code and trace id.
        DeviceSdkFacade sdkFacade = uSDKDeviceManager.getSingleInstance().getCloudUser();
        if(sdkFacade != null) {
            long bindCode = 0;
            if (isSupportBindCode()) {
                bindCode = getBindCode();
            }
            sdkFacade.queryDeviceStatus(getDevId(), bindCode, 1, 5, getTraceId(), null);
        }
    }

    @Override
    public void prepareBind() {
        // 如果此时 sr 为空，就无需后续所有 SR 信息的设置
        if(bindInfo.getAppCsNode()==null){
            return;
        }

        // 创建 SR 跟踪对象
        setSRNode(TraceFactory.getSingleInstance().cameraQRBindSR(
                bindInfo.getProductCode(),//产品编码
                bindInfo.getBSSID(),//ap的BSSID
                bindInfo.getQRCodeImgSize(),//二维码图片像素
                bindInfo.getSsid(),//WiFi信息
                bindInfo.getTimeout(),//app期望绑定超时时间
                bindInfo.getUplusID(),//设备类型
                bindInfo.getPassword(),//WiFi密码
                bindInfo.getAppCsNode()));//该跟踪的父节点
    }

    /**
     * Entry point of the flow, called from doBind; it does nothing once the overall timer has
     * expired.
     */
    public final void startHttpsBind() {
        uSDKLogger.d("Camera bind by https start!");
        if (isTimeout()) {
            uSDKLogger.w("Camera bind by https already total timeout!");
            return;
        }

        this.bindStage = STAGE_QR_REQUEST;

        // The retry budget comes from the bind info in seconds, e.g. 30 gives 30000 ms, with
        // attempts spaced ONE_SECOND_MILLIS apart.
        long totalTimeoutMillis = (long) (bindInfo.getQueryQRCodeTimeoutInterval() * 1000.0);
        // Captured once before all attempts and passed to queryBindResult as the bind start.
        final long startTimeMillis = System.currentTimeMillis();
        // 以 1 秒间隔重试请求获取摄像头二维码
        new RetryDo<CameraQRCodeInfo>(totalTimeoutMillis, ONE_SECOND_MILLIS) {
            @Override
            public void onceBegin(final long remainMillis) {
                // Each attempt starts from a network-exception result that the callbacks below
                // overwrite.
                final CommonResult<CameraQRCodeInfo> commonResult = new CommonResult<>();
                commonResult.setError(ErrorConst.ERR_USDK_NETWORK_EXCEPTION.toError());
                requestQrCode(bindInfo, new ICallback<CameraQRCodeInfo>() {
                    @Override
                    public void onSuccess(CameraQRCodeInfo cameraQRCodeInfo) {
                        commonResult.setError(ErrorConst.RET_USDK_OK.toError());
                        commonResult.setData(cameraQRCodeInfo);
                        // decodeBase64Image returns null on bad data, so the "img" extra read in
                        // finish may be null.
                        Bitmap bitmap = decodeBase64Image(cameraQRCodeInfo.getImg());
                        commonResult.putExtra("img", bitmap);
                        onceEnd(commonResult);
                        traceBindResult(ErrorConst.RET_USDK_OK.toError());
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        // Each failed attempt is traced as well, not only the final one.
                        traceBindResult(error);
                        // 这三种错误码直接终止重试，否则继续重试获取图片
                        commonResult.setError(error);
                        String innerErr = error.getDescription();
                        if (ERR_CODE_RETRY_OPEN_WINDOW.equals(innerErr)
                                || ERR_CODE_BIND_PENDING.equals(innerErr)
                                || ERR_CODE_BIND_WINDOW_CLOSED.equals(innerErr)) {
                            stop();
                        }
                        onceEnd(commonResult);
                    }
                });
            }

            @Override
            public void finish(CommonResult<CameraQRCodeInfo> commonResult) {
                // A cloud-side failure is examined here like a success. Other errors, such as
                // network exceptions, end the bind at once.
                if (ErrorConst.RET_USDK_OK.toError().sameAs(commonResult.getError())
                        || ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError().sameAs(commonResult.getError())) {

                    // For a cloud failure the description holds the server retCode (set in
                    // onResponseFailed), which is what the window check compares against.
                    String retCode = commonResult.getError().getDescription();
                    boolean needOpenWindow = ERR_CODE_RETRY_OPEN_WINDOW.equals(retCode);

                    Bitmap qrImg = (Bitmap) commonResult.getExtra("img");
                    int expireSeconds = 0;
                    if (commonResult.getData() != null) {
                        expireSeconds = (int) commonResult.getData().getExpireTime();
                    }
                    // isOldDevice on this result chooses the branch; needOpenWindow is true only
                    // when the cloud answered ERR_CODE_RETRY_OPEN_WINDOW.
                    QRCodeImageResult result = new QRCodeImageResult(qrImg, needOpenWindow, expireSeconds);

                    if (result.isOldDevice()) {
                        // 老设备先打开用户时间窗口，再走内部 SDK 绑定
                        openUserTimeWindow(new TimeWindowCallback(CameraQrBindTask.this));

                    } else if (commonResult.getData() == null) {
                        CallbackCaller.onFailure(bindCallback, commonResult.getError());

                    } else {
                        // 使用二维码接口返回的绑定码查询绑定结果
                        queryBindResult(bindCallback, commonResult.getData().getBindCode(), startTimeMillis);
                    }
                    return;
                }

                // 出错回调
                CallbackCaller.onFailure(bindCallback, commonResult.getError());
            }

        }.start();
    }

    /**
     * The missing-class check runs before the timeout check and reports straight to the caller's
     * callback.
     */
    public final void startInnerSdkBind() {
        if (securitySdkClass == null) {
            deviceBindCallback.onFailure(ErrorConst.ERR_USDK_CREATE_SECURITY_SDK_BIND_CLASS_FAIL.toError());
            return;
        }

        uSDKLogger.d("Camera bind by inner sdk start!");
        if (isTimeout()) {
            uSDKLogger.w("Camera bind by inner sdk already total timeout!");
            return;
        }

        this.bindStage = STAGE_INNER_SDK;

        // The remaining whole seconds become the inner SDK's own timeout, e.g. 75 seconds left
        // passes 75.
        int seconds = (int) getRemainTime(TimeUnit.SECONDS);

        try {
            Class<?> cls = securitySdkClass;
            // getInstance is static, hence the null receiver.
            Method instanceME = cls.getDeclaredMethod("getInstance");
            Object instance = instanceME.invoke(null);

            // Both callback interfaces are resolved through the registry, and bindDevice must
            // match this exact parameter list or the lookup throws into the catch.
            Class<?> hcCbCls = ClassNameRegistry.loadClass("ihcCallback");
            Class<?> deviceCbCls = ClassNameRegistry.loadClass("deviceCallback");

            // SDK 接口封装
            Method bindME = cls.getDeclaredMethod("bindDevice",
                    String.class, String.class, String.class,
                    int.class , hcCbCls, deviceCbCls);

            // The proxies route the inner SDK's QR-code and bind callbacks back into
            // handleQrCodeResult, onInnerBindSuccess and onInnerBindFailure.
            Object hcCbProxy = createHcCallbackProxy(hcCbCls);
            Object bindCbProxy = createCallbackProxy(deviceCbCls);

            bindME.invoke(instance, bindInfo.getSsid(), bindInfo.getPassword(), bindInfo.getUplusID(),
                    seconds, hcCbProxy, bindCbProxy);

        } catch (Exception e) {
            // A reflection failure is only logged; the caller then hears back only if timeout()
            // fires for STAGE_INNER_SDK.
            uSDKLogger.e("Camera bind got error", e);
        }
    }

    /**
     * 设备绑定成功回调
     *
     * @param dev 绑定成功的设备
     */
    @Override
    public void onSuccess(DeviceWrapper dev) {
        // Called by DeviceFinder.waitForBindDevice from onInnerBindSuccess; results are forwarded
        // to bindCallback only while the timer is ticking.
        uSDKLogger.d("Camera device founded! deviceID = %s", dev.getDevice().getDeviceId());
        if (!isTicking()) {
            return;
        }
        bindCallback.onSuccess(dev);
    }

    /**
     * 设备绑定失败回调
     *
     * @param error 错误信息
     */
    @Override
    public void onFailure(uSDKError error) {
        // Same gating as onSuccess: a failure after the timer stops is dropped.
        uSDKLogger.d("Camera device founded fail error = %s", error);
        if (!isTicking()) {
            return;
        }
        bindCallback.onFailure(error);
    }

    /**
     * 收到状态通知时取消绑定
     *
     * @param status 状态
     */
    @Override
    public void onBindStatus(int status) {
        // Any status value cancels the bind.
        cancel();
    }

    @Override
    public void timeout() {
        // Stage 0 or STAGE_QR_REQUEST returns without a callback. Otherwise the stage picks the
        // error, e.g. STAGE_INNER_SDK gives the security-side binding timeout.
        uSDKLogger.d("Camera bind timeout!");
        if (bindStage < STAGE_OPEN_WINDOW) {
            return;
        }

        uSDKError error;
        if (bindStage == STAGE_OPEN_WINDOW) {
            error = ErrorConst.ERR_USDK_OPENING_BINDING_TIME_WINDOW_TIMEOUT.toError();

        } else if (bindStage == STAGE_INNER_SDK) {
            error = ErrorConst.ERR_USDK_SECURITY_SIDE_BINDING_TIMEOUT.toError();

        } else if (bindStage == STAGE_DEVICE_FOUND) {
            error = ErrorConst.ERR_USDK_DEVICE_VERIFY_FAILED.toError();

        } else{
            error = ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError();
        }
        // Timeouts go to the caller's callback from bindDevice, not to bindCallback.
        deviceBindCallback.onFailure(error);
    }

    /**
     * 从服务器返回 base64 内容解析出图片
     *
     * @param encode base64 编码的图片 body
     * @return {@linkplain Bitmap}
     */
    public final Bitmap decodeBase64Image(String encode) {
        // Expects a data-URL style string and keeps the part after the first comma. A string
        // without a comma, a null input or undecodable bytes are caught and yield null.
        Bitmap bitmap = null;
        try {
            // 去掉 mime type 前缀
            String base64Image = encode.split(",")[1];
            byte[] decodedBytes = Base64.decode(base64Image, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public final void requestQrCode(CameraQRCodeBindInfo bindInfo, final ICallback<CameraQRCodeInfo> callback) {
        // Recorded before sending so the trace span covers the whole request.
        lastRequestTime = System.currentTimeMillis();
        String url = "https://" + SDKRuntime.getInstance().getUwsDomain()
                + "/dcs/device-service-2c/get/device/scan/qrcode";

        CustomReqInfo reqInfo = new CustomReqInfo();
        reqInfo.setUrl(url);
        reqInfo.setRequestType(HttpRequestType.POST);
        reqInfo.setHttps(true);
        // Each single request is limited to 15 seconds, independent of the retry budget.
        reqInfo.setTimeout(QR_REQUEST_TIMEOUT_SEC);
        reqInfo.setNotFixResult(false);

        // The trace id is empty without an app node; it is sent both as the uTraceId header and as
        // "sn" in the body.
        String traceId = "";
        if(bindInfo.getAppCsNode() != null) {
            traceId = bindInfo.getAppCsNode().getTraceId();
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("accessToken", SDKRuntime.getInstance().getToken());
        headers.put("apiVersion", "v1");
        headers.put("uTraceId", traceId);
        reqInfo.setHeaders(headers);

        Map<String, Object> payload = new HashMap<>();
        payload.put("sn", traceId);
        payload.put("pwd", bindInfo.getPassword());
        payload.put("typeId", bindInfo.getUplusID());
        payload.put("productCode", bindInfo.getProductCode());
        payload.put("ssid", bindInfo.getSsid());
        payload.put("bssid", bindInfo.getBSSID());
        // The same size string is used for height and width, so the requested image is square.
        payload.put("height", bindInfo.getQRCodeImgSize());
        payload.put("width", bindInfo.getQRCodeImgSize());
        reqInfo.setBody(payload);

        uAccount.getSingleInstance().sendCustomRequest(SDKRuntime.getInstance().getContext(),
                reqInfo, new IAccountListener<String>() {
                    @Override
                    public void onResponseSuccess(String response) {
                        uSDKLogger.d("CFG&BD", "BD2CLD", "getScanQrcodeByHttp response<%s> success", response);
                        //解析 payload 成Response
                        CameraQRCodeInfo cameraQRCodeInfo = null;
                        // A response without a payload object still yields an empty
                        // CameraQRCodeInfo to onSuccess. A parse exception becomes a cloud common
                        // error without a retCode, which finish treats as a cloud failure with no
                        // data.
                        try {
                            cameraQRCodeInfo = new CameraQRCodeInfo();

                            JSONObject respInfo = JSONObject.parseObject(response);
                            JSONObject payloadObj = null;
                            if (respInfo != null) {
                                payloadObj = respInfo.getJSONObject("payload");
                            }

                            if (payloadObj != null) {
                                cameraQRCodeInfo = JSON.parseObject(payloadObj.toString(), CameraQRCodeInfo.class);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            uSDKError err = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                            err.setFailureReason(e.getMessage());
                            callback.onFailure(err);
                            return;
                        }

                        callback.onSuccess(cameraQRCodeInfo);
                    }

                    @Override
                    public void onHttpError(RespCommonModel result) {
                        uSDKLogger.d("CFG&BD", "BD2CLD", "getBindCodeOnceByHttp onHttpError <%s>", result.toString());
                        // Transport-level errors become network exceptions, which finish turns
                        // into an immediate bind failure.
                        uSDKError err = ErrorConst.ERR_USDK_NETWORK_EXCEPTION.toError();
                        err.setDescription(result.getRetCode());
                        err.setFailureReason(result.getRetInfo());
                        callback.onFailure(err);
                    }

                    @Override
                    public void onResponseFailed(RespCommonModel result) {
                        uSDKLogger.d("CFG&BD", "BD2CLD", "getBindCodeOnceByHttp  onResponseFailed<%s>", result.toString());
                        // Server-side failures become cloud common errors carrying retCode as the
                        // description; this is where the window and pending codes arrive.
                        uSDKError err = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                        err.setDescription(result.getRetCode());
                        err.setFailureReason(result.getRetInfo());
                        callback.onFailure(err);
                    }
                });
    }

    /**
     * Does nothing without an app node or when no DI trace can be created; a success code of 0 is
     * reported as "00000".
     */
    public final void traceBindResult(uSDKError error) {
        if(bindInfo.getAppCsNode() == null){
            return;
        }
        Trace diTrace = Trace.createDITrace();
        if(diTrace==null){
            uSDKLogger.w("diRespCloudDeviceBindResult:diTrace is empty,so return");
            return;
        }
        int code = error.getCode();
        String retCode = "" + code;
        if (code == 0) {
            retCode = "00000";
        }

        String api = "/dcs/device-service-2c/get/device/scan/qrcode";
        DITraceNode diTraceNode = new DITraceNode("bind",api,"",
                retCode, VersionManager.getInstance().getSDKVersion());

        Map<String,String> ipm = new HashMap<>();
        ipm.put("productCode", bindInfo.getProductCode());
        ipm.put("BSSID", bindInfo.getBSSID());
        ipm.put("ssid", bindInfo.getSsid());
        ipm.put("typeID", bindInfo.getUplusID());
        // Only the MD5 of the ssid and password goes into the trace.
        ipm.put("password", Encrypt.md5(bindInfo.getSsid() + bindInfo.getPassword()));

        diTraceNode.add("sys", TraceNodeSystem.USDK.name());
        diTraceNode.add("prot","http");
        diTraceNode.add("ipm", JSON.toJSONString(ipm));
        // Span in milliseconds since the most recent requestQrCode started.
        diTraceNode.add("span",""+(System.currentTimeMillis()- lastRequestTime));

        diTrace.addDITraceNode(bindInfo.getAppCsNode().getTraceId(),diTraceNode);
    }

    @Override
    public void onBindError(uSDKError error) {
        //错误回调时需要埋SS节点；
        if(bindInfo.getAppCsNode()==null){
            //不需要埋SS
            return;
        }

        // The protocol comes from the error's "prot" extended entry and defaults to "local" when
        // it is absent or empty.
        final String prot = (String) error.getExtendedInfo().get("prot");
        String protocol = "local";
        if (prot != null && !prot.isEmpty()){
            protocol = prot;
        }
        int code = error.getCode();
        TraceFactory.getSingleInstance().cameraQRBindSS(code,deviceId,getSRNode(),protocol,error.getExtendedString());
    }

    /**
     * The callback parameter shadows the field; startHttpsBind passes the field, so results still
     * reach bindCallback.
     */
    public final void queryBindResult(final IBindCallback<DeviceWrapper> bindCallback,
                                 long bindCode,
                                 final long startTimeMillis) {
        // 绑定剩余时间
        long timeoutMillis = getRemainTime(TimeUnit.MILLISECONDS);

        // Polls for the device by bind code with empty device id and name, for the remaining bind
        // time, using the start time captured before the QR retries.
        DeviceFinder.getInstance().startBind("", "", bindCode,
                1, timeoutMillis, this.getSRNode(),
                isSupportBindCode(), startTimeMillis, getLastBindTimestamp(),
                new ICallback<DeviceWrapper>() {
            @Override
            public void onSuccess(DeviceWrapper dev) {
                // A null device produces no callback; a device id, when present, is cached for
                // onBindError tracing.
                if (dev != null) {
                    if (dev.getDevice() != null) {
                        deviceId = dev.getDevice().getDeviceId();
                    }
                    bindCallback.onSuccess(dev);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                // Both timeout variants are rewritten in place to the bind-device timeout code and
                // text before being passed on.
                if (error.sameAs(ErrorConst.ERR_USDK_TIMEOUT)
                || error.sameAs(ErrorConst.ERR_USDK_DEVICE_LOCAL_NOT_EXIST_AND_GET_BIND_RESULT_TIMEOUT)){
                    // 超时类错误统一改为 ERR_USDK_BIND_DEVICE_TIMEOUT
                    error.setCode(ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.getErrorId());
                    error.setDescription(ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.getErrorInfo());
                }
                bindCallback.onFailure(error);
            }
        });
    }

    public final Object createCallbackProxy(Class<?> deviceCbCls) {
        // Only the method name is matched; any other interface method is logged and returns null,
        // and a[0] is the single callback argument.
        return Proxy.newProxyInstance(deviceCbCls.getClassLoader(), new Class[]{deviceCbCls}, (p, m, a) -> {
            String methodName = m.getName();
            uSDKLogger.d("IHCBindDeviceCallback proxy method = %s", methodName);

            // 内部 SDK 的绑定成功、失败回调
            if (SUCCESS_METHOD.equals(methodName)) {
                onInnerBindSuccess(a[0]);

            } else if (FAILURE_METHOD.equals(methodName)) {
                onInnerBindFailure(a[0]);
            }
            return null;
        });
    }

    public final Object createHcCallbackProxy(final Class<?> hcCbCls) {
        // Only onCallback is acted on; all other calls return null.
        return Proxy.newProxyInstance(hcCbCls.getClassLoader(), new Class[]{hcCbCls}, (p, m, a) -> {
            String methodName = m.getName();
            uSDKLogger.d("HCCallback proxy method = %s", methodName);

            // 内部 SDK 的二维码结果回调
            if (CALLBACK_METHOD.equals(methodName)) {
                handleQrCodeResult(a[0]);
            }
            return null;
        });
    }

    /**
     * Compares the result's error code with the code of the inner SDK's static SUCCESS value. On a
     * match the result data is cast to Bitmap and handed to the caller through
     * BindCallbackAdapter; otherwise a camera-SDK error goes to bindCallback. Any reflection or
     * cast error is only logged.
     */
    public void handleQrCodeResult(Object o) {
        if (isTimeout()) {
            uSDKLogger.w("Camera bind by inner sdk qrcode return timeout in total time!");
            return;
        }
        uSDKLogger.d("Camera bind by inner sdk qrcode result = %s", o);

        try {
            // 错误码
            Method getCode = o.getClass().getDeclaredMethod("getErrorCode");
            String errorCode = (String) getCode.invoke(o);

            Class<?> cls = ClassNameRegistry.loadClass("errorResult");
            Field successField = cls.getDeclaredField("SUCCESS");
            // SUCCESS may be non-public, so access is enabled before the static read.
            if (!successField.isAccessible()) {
                successField.setAccessible(true);
            }
            String expectCode = reflectErrorCode(successField.get(null));

            Method getData = o.getClass().getDeclaredMethod("getResultData");
            Object result = getData.invoke(o);

            if (expectCode.equals(errorCode)) {
                BindCallbackAdapter cbAdapter = (BindCallbackAdapter) deviceBindCallback;
                cbAdapter.onQRCodeImageCallback((Bitmap) result);

            } else {
                uSDKError error = buildFailureError(o);
                bindCallback.onFailure(error);
            }

        } catch (Exception e) {
            uSDKLogger.e("Camera bind by onCallback error", e);
        }
    }

    /**
     * The inner error code goes into the failure reason and the error info into the description.
     */
    public final uSDKError buildFailureError(Object o) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        uSDKError error;
        error = ErrorConst.ERR_USDK_CAMERA_SDK_COMMON_ERROR.toError();
        String errorCode = reflectErrorCode(o);
        String errorInfo = reflectErrorInfo(o);
        error.setFailureReason(errorCode);
        error.setDescription(errorInfo);
        return error;
    }

    /**
     * getDeclaredMethod finds only methods declared on the object's runtime class, not inherited
     * ones.
     */
    public final String reflectErrorCode(Object o) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method getErrorCode = o.getClass().getDeclaredMethod("getErrorCode");
        return (String) getErrorCode.invoke(o);
    }

    public final String reflectErrorInfo(Object o) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method getErrorCode = o.getClass().getDeclaredMethod("getErrorInfo");
        return (String) getErrorCode.invoke(o);
    }

    public final void openUserTimeWindow(ICallback<Void> timeWindowCallback) {
        // Set before the request so that a timeout while waiting reports the time-window timeout.
        this.bindStage = STAGE_OPEN_WINDOW;
        CloudControlService.getInstance().openBindTimeWindow((Trace) null, timeWindowCallback);
    }

    @Override
    public void failBind(ICallback<DeviceWrapper> cb, uSDKError error) {
        // A null callback is only logged, so the error is lost.
        if (cb == null) {
            uSDKLogger.i(String.format("bindDevice error = %s ,but callback is null", error));
            return;
        }
        cb.onFailure(error);
    }

    /**
     * Holds the task weakly, so once the task is collected every later success or failure just
     * logs and stops.
     */
    public static class TimeWindowCallback implements ICallback<Void> {

        // 是否正在重试
        public boolean retrying;

        public WeakReference<CameraQrBindTask> bindTaskRef;

        public TimeWindowCallback(CameraQrBindTask bindTask) {
            this.bindTaskRef = new WeakReference<>(bindTask);
        }

        @Override
        public void onSuccess(Void v) {
            if (retrying) {
                uSDKLogger.d("Camera bind retry open user time window success!");
            } else {
                uSDKLogger.d("Camera bind open user time window success!");
            }
            CameraQrBindTask bindTask = bindTaskRef.get();
            if (bindTask == null) {
                uSDKLogger.w("Camera bind origin bind object has release!");
                return;
            }
            if (bindTask.isTimeout()) {
                uSDKLogger.w("Camera bind open user time window success, but already timeout!");
                return;
            }

            // An opened window, reached in time, moves the bind on to the inner SDK.
            bindTask.startInnerSdkBind();
        }

        @Override
        public void onFailure(uSDKError error) {
            if (retrying) {
                uSDKLogger.d("Camera bind retry open user time window fail = %s", error);
            } else {
                uSDKLogger.d("Camera bind open user time window fail = %s", error);
            }
            CameraQrBindTask bindTask = bindTaskRef.get();
            if (bindTask == null) {
                uSDKLogger.w("Camera bind origin bind object has release!");
                return;
            }
            if (bindTask.isTimeout()) {
                uSDKLogger.w("Camera bind open user time window failure, but already timeout!");
                return;
            }

            // The same callback instance is reused for the retry, so retrying stays true. Retries
            // continue every 500 ms until the task times out or is collected.
            retrying = true;
            final CameraQrBindTask theBindTask = bindTask;
            // 时间窗口失败 0.5 秒后进行下一次开启时间窗口重试
            uSDKAsyncTask.execute(() ->
                            theBindTask.openUserTimeWindow(TimeWindowCallback.this),
                    500, TimeUnit.MILLISECONDS);
        }
    }
}
