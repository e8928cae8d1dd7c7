/*
 * Binds and unbinds devices to a user account through the cloud, and handles the QR-code,
 * bind-code and bind-window requests around binding. There are three bind paths.
 * bindDeviceWithRetry sends through the cloud user's gateway connection. bindCloudDeviceWithRetry
 * posts to the device-service binding endpoint. bindExistingDevice reads a bind token from the
 * device and then loops in retryBindDevice against the token bind endpoint. The RetryDo-based
 * paths end in a finish hook that builds a DeviceWrapper and adds the device to DeviceRegistry as
 * remote, while the token path runs a blocking loop on a background task that sleeps between
 * attempts. A cloud event listener registered by the constructor fills bindReceivedIds and
 * unbindReceivedIds, which the bind loop and unbindDevice consume, so an arrived notice can stand
 * for success even when no successful HTTP reply came.
 */
package app.bind;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.LinearActuator;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;
import com.galdarix.library.json.TypeReference;
import com.galdarix.library.sumhttp.bean.dto.BindResultDTO;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.plugin.OnCompletedListener;
import com.galdarix.library.sumhttp.plugin.OnErrorReasonListener;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.library.sumhttp.response.BindCodeInfoResponse;
import com.galdarix.library.sumhttp.response.CommonResponse;
import com.galdarix.library.sumhttp.response.QRCodeStatusResponse;
import com.galdarix.library.sumhttp.response.TypedResponse;
import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.HttpRequestType;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.nfc.service.entity.BindingResultV6;
import com.galdarix.uhome.trace.api.BaseQrTraceHelper;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceGetQrAuthTypeHelper;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.DeviceRegistry;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;
import com.galdarix.uhome.usdk.api.DeviceBaseInfo2;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKState;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;
import com.galdarix.uhome.usdk.base.utils.RetryDo;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;
import com.galdarix.uhome.usdk.bind.BindCodeInfo;
import com.galdarix.uhome.usdk.bind.BindOnlineResult;
import com.galdarix.uhome.usdk.bind.IBindCallback;
import com.galdarix.uhome.usdk.bind.RetryBindDeviceHandler;
import com.galdarix.uhome.usdk.bind.entity.QRAuthCodeInfo;
import com.galdarix.uhome.control.cloud.handler.CloudEventDispatcher;
import com.galdarix.uhome.control.cloud.handler.NoOpCloudEventListener;
import app.cloud.DeviceSdkFacade;
import app.binding.CloudControlService;
import app.binding.DeviceBindingApi;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance is shared through getInstance; its lists and cancel map are written from listener
 * callbacks and read from background tasks and request callbacks, hence the synchronized and
 * concurrent collections.
 */
public class DeviceBindingManager {

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";
    /**
     * Lowest timeout in seconds that validateBindParams accepts; the highest is 120, so a timeout
     * of 4 or of 121 yields ERR_USDK_INVALID_PARAM.
     */
    public static final int MIN_TIMEOUT_SECONDS = 5;
    /**
     * When the gateway send in bindDeviceWithRetry reports this code, the attempts end through
     * cancel instead of onceEnd, as with code 301.
     */
    public static final int ERROR_CODE_CANCEL_BIND = 2000005;
    public static final String BIND_DEVICE_PATH = "/uds/v1/protected/bindDevice";
    /**
     * The {deviceId} placeholder is replaced literally in unbindDevice; for device ID ABC the path
     * becomes /uds/v1/protected/ABC/unbindDevice.
     */
    public static final String UNBIND_DEVICE_PATH = "/uds/v1/protected/{deviceId}/unbindDevice";
    /**
     * Per-request timeout in seconds for the custom account requests; getBindCode also caps its
     * own request timeout at this value.
     */
    public static final int REQUEST_TIMEOUT_SECONDS = 15;
    /**
     * Pause in milliseconds between attempts, used as the RetryDo interval and as the sleep in
     * retryBindDevice, where it shrinks to the time left when less than one interval remains.
     */
    public static final long RETRY_INTERVAL_MS = 1000L;
    /**
     * Kept so interruptBindDeviceOnline can cancel the online bind; each bindCloudDeviceWithRetry
     * call replaces it, so only the latest online bind can be interrupted.
     */
    public RetryDo bindOnlineRetry;
    public RetryDo pureBleRetry;
    /**
     * Cancel flags keyed by device ID exactly as passed to isBindCanceled; retryBindDevice asks
     * with the upper-cased ID. This class only reads the map, and getCancelFlags hands it out for
     * others to set.
     */
    public Map<String, AtomicBoolean> cancelFlags = new ConcurrentHashMap<>();
    /**
     * IDs for which a bind notice arrived; the listener adds each ID once and retryBindDevice
     * consumes it with remove, so one notice satisfies one bind loop.
     */
    public List<String> bindReceivedIds = Collections.synchronizedList(new LinkedList<>());
    /**
     * IDs for which an unbind-related notice arrived; unbindDevice clears its ID before the
     * request and consumes it when the request fails.
     */
    public List<String> unbindReceivedIds = Collections.synchronizedList(new LinkedList<>());

    /**
     * Holder idiom: the instance, and with it the listener registration, is created on the first
     * getInstance call, and class initialisation makes that one instance shared by all getInstance
     * callers.
     */
    public static class SingletonHolder {
        public static final DeviceBindingManager INSTANCE = new DeviceBindingManager();
    }

    /**
     * retryBindDevice reads the cancel flags through this shared instance rather than through the
     * instance running the loop.
     */
    public static DeviceBindingManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Each construction registers its own listener with CloudEventDispatcher, so the received-ID
     * lists of every instance are filled.
     */
    public DeviceBindingManager() {
        registerBindListener();
    }

    /**
     * Returns the live map, not a copy, so flags the caller puts here are what isBindCanceled
     * later reads.
     */
    public Map<String, AtomicBoolean> getCancelFlags() {
        return cancelFlags;
    }

    /**
     * The listener's callbacks only record IDs: onDeviceBound and onDeviceInfo feed
     * bindReceivedIds, onDeviceTokenResult with its second argument and onDeviceAttr feed
     * unbindReceivedIds, and onDeviceProfile records nothing.
     */
    public final void registerBindListener() {
        CloudEventDispatcher.getInstance().addListener(new NoOpCloudEventListener() {
            @Override
            public void onDeviceBound(String deviceId, String uDevId, String psKey, String upC,
                                      String errNo, String timedEpoch) {
                // Records uDevId as the bound ID from this notice.
                if (!bindReceivedIds.contains(uDevId)) {
                    bindReceivedIds.add(uDevId);
                }
            }

            @Override
            public void onDeviceTokenResult(String s, String s1) {
                // The contains check keeps a single entry per ID, so one remove in unbindDevice
                // clears it completely.
                if (!unbindReceivedIds.contains(s1)) {
                    unbindReceivedIds.add(s1);
                }
            }

            @Override
            public void onDeviceInfo(String deviceId, int type, String name, int lv, String desc, int push) {
                // Records deviceId as the bound ID from this notice.
                if (!bindReceivedIds.contains(deviceId)) {
                    bindReceivedIds.add(deviceId);
                }
            }

            @Override
            public void onDeviceProfile(String deviceId, String upDevId, String devTypeName, int sn8, int rc8, String xaid) {
            }

            @Override
            public void onDeviceAttr(String deviceId, int attrId, int attrValue) {
                if (!unbindReceivedIds.contains(deviceId)) {
                    unbindReceivedIds.add(deviceId);
                }
            }
        });
    }

    /**
     * Cancels only the run started by the latest bindCloudDeviceWithRetry; before any such call
     * the field is null and nothing happens.
     */
    public void interruptBindDeviceOnline() {
        if (bindOnlineRetry != null) {
            uSDKLogger.d("interruptBindDeviceOnline");
            bindOnlineRetry.cancel();
        }
    }

    /**
     * Copies name, pid and data format from a bind reply into the device info UHomeDeviceManager
     * already holds. A blank name keeps the current one, while pid and data format are set from
     * the reply even when it lacks them. A reply that fails to parse changes nothing, and an
     * unknown device only logs a warning.
     */
    public final void updateDeviceFromBindResult(String deviceId, String deviceBindResult) {
        UHomeDeviceInfo deviceInfo = UHomeDeviceManager.getInstance().getInfoByDeviceId(deviceId);
        if (deviceInfo == null) {
            uSDKLogger.w("deviceInfo is null when bind success update device name!");
            return;
        }
        // The anonymous subclass keeps the full generic type TypedResponse<BindResultDTO>, so the
        // parser can build the nested data object.
        TypeReference<TypedResponse<BindResultDTO>> typeReference =
            new TypeReference<TypedResponse<BindResultDTO>>() {
        };
        try {
            BindResultDTO response = JSON.parseObject(deviceBindResult,
                typeReference).getData();
            if (response != null) {
                if (StringUtil.isNotBlank(response.getDeviceName())) {
                    deviceInfo.getDeviceInfo().setName(response.getDeviceName());
                }
                deviceInfo.getDeviceInfo().setPid(response.getPid());
                deviceInfo.getDeviceInfo().getCloudInfo().setDataFormat(response.getDf());
            }
        } catch (Exception e) {
            //do nothing empty
        }
    }

    /**
     * Compares the code text against the fixed list without regard to case: "a00003" matches
     * A00003 and gives true, while null or any code outside the list gives false, which makes
     * retryBindDevice stop retrying.
     */
    public final boolean isRetryableErrorCode(String errorCodeStr) {
        String[] codes = "A00001|A00002|A00003|A00004|A00005|-10003|G20908|G20910|-40000|-40004"
            .split("\\|");
        for (String code : codes) {
            if ((code.equalsIgnoreCase(errorCodeStr))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps a failed account reply into the common cloud error, carrying the reply's return code
     * and info through ErrorUtil.http2Error.
     */
    public final uSDKError toCloudError(RespCommonModel response) {
        return ErrorUtil.http2Error(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError(),
                response.getRetCode(), response.getRetInfo());
    }

    /**
     * Same mapping for callers holding the return code and info as strings, such as the QR and
     * bind-code replies.
     */
    public final uSDKError toCloudError(String retCode, String retInfo) {
        return ErrorUtil.http2Error(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError(),
                retCode, retInfo);
    }

    /**
     * Binds through the gateway connection of the current cloud user. Every attempt sends the bind
     * message with the time left, and finishBindCall turns the final result into a registered
     * remote device or a failure. RetryBindDeviceHandler receives the bind parameters before the
     * first attempt.
     */
    public void bindDeviceWithRetry(final String deviceId, final String traceId, final String mac,
                                    final long bindCode, final int bindCodeFrom,
                                    final long timeout, final TraceNode parentSubNode,
                                    final ICallback<DeviceWrapper> callback) {
        // Without a cloud user there is no connection to send through, so the call fails at once,
        // before any trace or retry starts.
        final DeviceSdkFacade sdk = uSDKDeviceManager.getSingleInstance().getCloudUser();
        if (sdk == null) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError());
            return;
        }

        // The gateway trace starts only when a parent node is given; finishBindCall ends it and
        // skips that step when the node is null.
        final TraceNode traceNode = parentSubNode != null ?
                startGatewayBindTrace(deviceId, mac, parentSubNode) : null;
        // The handler gets the raw parent node, while the trace ended for this call is the gateway
        // child node made just above.
        RetryBindDeviceHandler.getSingleInstance().setDeviceId(deviceId, traceId).setUplusId(mac)
            .setBindCode(bindCode).setBindCodeFrom(bindCodeFrom)
            .setTraceNode(parentSubNode).setIsUserBind(true);
        // RetryDo calls onceBegin for each attempt with the time left, spaced by RETRY_INTERVAL_MS
        // within the timeout, and hands the final result to finish.
        new RetryDo<String>(timeout, RETRY_INTERVAL_MS) {
            @Override
            public void onceBegin(long leftTime) {
                final CommonResult<String> result = new CommonResult<String>();
                // With no time left, the attempt reports the need-retry timeout error without
                // sending anything.
                if (leftTime <= 0) {
                    result.setError(ErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.toError());
                    onceEnd(result);
                    return;
                }
                // The request time comes from SDKUtils.getReqtime with the time left and 5000 ms;
                // with no parent node an empty trace ID is sent.
                sdk.sendMessage(deviceId, mac, bindCode, bindCodeFrom,
                        SDKUtils.getReqtime(leftTime, 5000L),
                        parentSubNode != null ? parentSubNode.getTraceId() : "", new ICallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                result.setError(ErrorConst.RET_USDK_OK.toError());
                                // The protocol string from the send goes into the result's extras,
                                // so finishBindCall can put it on the DeviceWrapper and the trace.
                                result.putExtra("prot", data);
                                onceEnd(result);
                            }

                            @Override
                            public void onFailure(uSDKError error) {
                                // toRetryableError changes the error object itself, so for timeout
                                // and its listed codes the result carries the need-retry code and
                                // description from here on.
                                uSDKError bindError = toRetryableError(error);
                                result.setError(bindError);
                                // The protocol is kept on failure too, taken from the error's
                                // extended info.
                                result.putExtra("prot",
                                        error.getExtended("prot"));
                                // The cancel code and 301 go to cancel rather than onceEnd, so
                                // they are not handed back as an ordinary attempt result; every
                                // other error goes through onceEnd.
                                if (error.getCode() == ERROR_CODE_CANCEL_BIND) {
                                    cancel(error);
                                } else if (error.getCode() == 301) {
                                    cancel(error);
                                } else {
                                    onceEnd(result);
                                }
                            }
                        });
            }

            @Override
            public void finish(CommonResult<String> result) {
                // The caller's callback is reached only through finish, which passes the final
                // result to finishBindCall.
                finishBindCall(result, deviceId, mac, traceNode, callback);
            }
        }.start();
    }

    /**
     * Public entry for the online bind. It checks, in this order, that a cloud user exists and
     * that deviceId is not empty, before any trace or request; the phone-encrypt flag reaches the
     * retry as isPrivacySafety.
     */
    public void bindCloudDevice(
        final String deviceId,
        final String traceId,
        final String upid,
        final String deviceName, final long code, final int codeFrom,
        final boolean isPhoneEncrypt,
        final long timeout,
        final TraceNode parent,
        final IBindCallback<DeviceWrapper> callback) {
        if (uSDKDeviceManager.getSingleInstance().getCloudUser() == null) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError());
            return;
        }
        if (TextUtils.isEmpty(deviceId)) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        } else {
            bindCloudDeviceWithRetry(deviceId, traceId, upid, deviceName,
                code, codeFrom, isPhoneEncrypt, timeout, parent, callback);
        }
    }

    /**
     * Runs the online bind as RetryDo attempts of bindCloudDeviceOnce and keeps the RetryDo in
     * bindOnlineRetry so it can be interrupted; finishBindOnline reports the outcome.
     */
    public final void bindCloudDeviceWithRetry(
        final String deviceId,
        final String traceId,
        final String upid,
        final String deviceName, final long code, final int codeFrom,
        final boolean isPrivacySafety, long timeout,
        final TraceNode parent, final IBindCallback<DeviceWrapper> callback) {
        // The start trace records the binding URL, the privacy flag as 1 or 0 and the timeout
        // under the parent node; finishBindOnline closes it with the same node.
        final TraceNode traceNode = TraceFactory.getSingleInstance().bindDeviceOnlineCS(
                "https://" + SDKRuntime.getInstance().getUwsDomain() + "/dcs/device-service-2c/add/user/device/binding/other",
                deviceId, upid, deviceName, code, isPrivacySafety ? 1 : 0,
                timeout, parent);
        // Unlike the gateway path, RetryBindDeviceHandler gets the bind parameters here without a
        // trace node.
        RetryBindDeviceHandler.getSingleInstance().setDeviceId(deviceId, traceId).setUplusId(upid)
            .setBindCode(code).setBindCodeFrom(codeFrom).setIsUserBind(true);
        // Each request carries the parent's trace ID in its uTraceId header; with no parent the
        // header is left out.
        final String parentTraceId = parent == null ? "" : parent.getTraceId();
        bindOnlineRetry = new RetryDo<String>(timeout, RETRY_INTERVAL_MS) {
            @Override
            public void onceBegin(long leftTime) {
                final CommonResult<String> result = new CommonResult<String>();
                // Preset so the result holds an error before the reply arrives; both callback
                // branches overwrite it.
                result.setError(ErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.toError());
                bindCloudDeviceOnce(deviceId, upid, deviceName, codeFrom, code, isPrivacySafety, parentTraceId,
                    new ICallback<String>() {
                @Override
                public void onSuccess(String data) {
                    result.setError(ErrorConst.RET_USDK_OK.toError());
                    // The raw reply text is kept as data; finishBindOnline parses it into a
                    // BindOnlineResult.
                    result.setData(data);
                    onceEnd(result);
                }

                @Override
                public void onFailure(uSDKError error) {
                    // A 301 reply ends through cancel; any other error is handed back through
                    // onceEnd exactly as the cloud reported it.
                    if (error.getCode() == 301) {
                        cancel(error);
                    } else {
                        result.setError(error);
                        onceEnd(result);
                    }
                }
            });
            }

            @Override
            public void finish(CommonResult<String> result) {
                finishBindOnline(result, deviceId, upid, traceNode, callback);
            }
        };
        // The field is assigned before start, so interruptBindDeviceOnline can already reach this
        // run when its first attempt begins.
        bindOnlineRetry.start();
    }

    /**
     * One request of the online bind: the cloud's bind path with the body and headers the native
     * core's bind sends through DeviceBindingApi (code 0 when codeFrom is 0). The callback gets the
     * raw reply, or the cloud's error (301 ends the retries). isPrivacySafety goes only into the
     * trace; the request has no field for it.
     */
    public final void bindCloudDeviceOnce(String deviceId, String upid, String deviceName, int codeFrom,
                                          long code, boolean isPrivacySafety, String traceId,
                                          final ICallback<String> callback) {
        // The path is both appended to the URL and fed into the signature, so the two stay in step
        // through this one variable.
        String path = "/dcs/device-service-2c/add/user/device/binding/other";
        // One timestamp value is set on the request and used for the signature, so both describe
        // the same moment.
        String timestamp = "" + System.currentTimeMillis();
        CustomReqInfo req = new CustomReqInfo();
        req.setUrl("https://" + SDKRuntime.getInstance().getUwsDomain() + path);
        // A code whose source is 0 is sent as 0, whatever code was passed; with codeFrom 2 and
        // code 123456 the body carries 123456.
        req.setBody(DeviceBindingApi.bindingBody(deviceId, upid, deviceName, codeFrom == 0 ? 0L : code));
        req.setRequestType(HttpRequestType.POST);
        req.setHttps(true);
        req.setTimeout(REQUEST_TIMEOUT_SECONDS);
        req.setNotFixResult(true);
        req.setTimestamp(timestamp);
        // The signature covers the timestamp, the JSON text of the body set above and the path, so
        // the body has to be set before this line.
        req.setSign(CloudControlService.getInstance().buildAuthToken(timestamp, JSON.toJSONString(req.getBody()), path));
        Map<String, String> headers = new HashMap<>();
        // The code source travels as a decimal string header, for example "0".
        headers.put("bindCodeType", "" + codeFrom);
        // For an empty trace ID the uTraceId header is left out.
        if (!TextUtils.isEmpty(traceId)) {
            headers.put("uTraceId", traceId);
        }
        headers.put("sdkType", "uSDK_Android");
        headers.put("sdkVer", VersionManager.getInstance().getSDKVersion());
        req.setHeaders(headers);
        // A failed reply and an HTTP error both reach the caller as the common cloud error built
        // from the reply; success passes the raw text.
        uAccount.getSingleInstance().sendCustomRequest(SDKRuntime.getInstance().getContext(), req,
            new IAccountListener<String>() {
                @Override
                public void onResponseSuccess(String data) {
                    notifySuccess(callback, data);
                }

                @Override
                public void onResponseFailed(RespCommonModel response) {
                    notifyFailure(callback, toCloudError(response));
                }

                @Override
                public void onHttpError(RespCommonModel response) {
                    notifyFailure(callback, toCloudError(response));
                }
            });
    }

    /**
     * Turns the online bind result into a remote device or an error. The reply body is read
     * leniently: a parse failure or missing data leaves an empty BindOnlineResult, so the trace
     * and the success branch still have an object to read.
     */
    public final void finishBindOnline(CommonResult<String> result, String deviceId, String mac,
                                  TraceNode traceNode, ICallback<DeviceWrapper> callback) {
        uSDKError error = result.getError();
        BindOnlineResult bindInfo;
        try {
            TypeReference<TypedResponse<BindOnlineResult>> typeReference = new
                TypeReference<TypedResponse<BindOnlineResult>>() { };
            bindInfo = JSON.parseObject(result.getData(), typeReference).getData();
        } catch (Exception e) {
            e.printStackTrace();
            bindInfo = null;
        }
        if (bindInfo == null) {
            bindInfo = new BindOnlineResult();
        }
        // These two codes are reported as the need-retry bind timeout; the trace below still
        // records the unmapped code from the result.
        if (error.getCode() == -40000
            || error.getCode() == -40004) {
            error = ErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.toError();
        }

        TraceFactory.getSingleInstance().bindDeviceOnlineCR(
                "https://" + SDKRuntime.getInstance().getUwsDomain() + "/dcs/device-service-2c/add/user/device/binding/other",
                result.getError().getCode(), bindInfo.getDeviceId(), bindInfo.getUplusId(), bindInfo.getOnLine(), bindInfo.getBts(), traceNode);

        uSDKLogger.d("PhoneBindingImpl bindDeviceOnlineFinish error = " + error);
        // On success the device is created in DeviceRegistry from its ID and mac, given the name,
        // pid and data format from the reply, and added as a remote device; the wrapper's protocol
        // on this path is http in both branches.
        if (error.sameAs(ErrorConst.RET_USDK_OK)) {
            DeviceRegistry deviceRegistry = DeviceRegistry.getInstance();
            uSDKDevice deviceInfo = deviceRegistry.createDevice(deviceId, "",
                "", mac);

            UHomeDeviceInfo uHomeDeviceInfo = deviceInfo.getUHomeDeviceInfo();
            uHomeDeviceInfo.getDeviceInfo().setName(bindInfo.getDeviceName());
            uHomeDeviceInfo.getDeviceInfo().setPid(bindInfo.getPid());
            uHomeDeviceInfo.getDeviceInfo().getCloudInfo().setDataFormat(bindInfo.getDf());

            deviceRegistry.addDevice(deviceInfo,
                    new DeviceBaseInfo2(deviceId, mac, ""), uSDKDeviceNetTypeConst.NET_REMOTE);
            DeviceWrapper device = new DeviceWrapper();
            device.setDevice(deviceInfo);
            device.setProt("http");
            CallbackCaller.success(callback, device);
        } else {
            // setExtendedInfo receives a map holding only prot=http, so a failure also tells the
            // caller which path was used.
            HashMap<String, String> map = new HashMap<>(1);
            map.put("prot", "http");
            error.setExtendedInfo(map);
            CallbackCaller.failure(callback, error);
        }
    }

    /**
     * Ends the gateway bind. It traces the code when a trace was started, then registers a remote
     * device on success or code 1900005 and fails otherwise. Unlike the online path, no name or
     * pid is set on the device, and the protocol comes from the send's extras.
     */
    public final void finishBindCall(CommonResult<String> result, String deviceId, String mac,
                                TraceNode traceNode, ICallback<DeviceWrapper> callback) {
        uSDKError error = result.getError();
        String prot = (String) result.getExtra("prot");

        if (traceNode != null) {
            endGatewayBindTrace(result.getError().getCode(),
                    deviceId, prot, traceNode);
        }

        uSDKLogger.d("PhoneBindingImpl bindCallFinish error = " + error.toString() + " prot = " + prot);
        // Code 1900005 counts as success alongside RET_USDK_OK.
        if (error.sameAs(ErrorConst.RET_USDK_OK)
            || error.getCode() == 1900005) {
            DeviceRegistry deviceRegistry = DeviceRegistry.getInstance();
            DeviceBaseInfo2 baseInfo = new DeviceBaseInfo2(deviceId, mac, "");
            uSDKDevice deviceInfo = deviceRegistry.createDevice(deviceId, "", "", mac);
            deviceRegistry.addDevice(deviceInfo, baseInfo, uSDKDeviceNetTypeConst.NET_REMOTE);
            DeviceWrapper device = new DeviceWrapper();
            device.setDevice(deviceInfo);
            device.setProt(prot);
            CallbackCaller.success(callback, device);
        } else {
            CallbackCaller.failure(callback, error);
        }
    }

    /**
     * Binds a device object already at hand: it reads a bind token from the device in the
     * background, then runs the token bind through bindDeviceAsync. timeoutMillis is a wall-clock
     * deadline in milliseconds, compared with System.currentTimeMillis further down.
     */
    public void bindExistingDevice(final uSDKDevice device, final long timeoutMillis,
                                   final TraceNode node, final ICallback<DeviceWrapper> callback) {
        if (device == null) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        // The gateway token is read once here and used only for the device's bind-info read.
        final String gwToken = SDKRuntime.getInstance().getToken();
        // The cast applies before the division, to the milliseconds left: a deadline 30500 ms away
        // gives 30500 / 1000 = 30 seconds, and a passed deadline gives zero or less.
        final int timeoutSeconds = (int) (timeoutMillis - System.currentTimeMillis()) / 1000;
        getDeviceBindInfo(device, gwToken, timeoutSeconds, node, new ICallback<String>() {
            @Override
            public void onSuccess(final String bindToken) {
                final String deviceId = device.getDeviceId();
                // The device's uplus ID fills bindDeviceAsync's mac position and the empty
                // baseType its type position; that type then becomes the mac argument of
                // retryBindDevice.
                String deviceType = device.getUplusId();
                final String baseType = "";
                bindDeviceAsync(deviceId, deviceType, baseType, bindToken,
                    timeoutMillis, node, callback);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
            }
        });
    }

    /**
     * Runs the blocking bind loop on a background task. deviceId and mac must both be non-empty,
     * and the outcome reaches the callback through notifySuccess or notifyFailure, which also
     * accept a null callback.
     */
    public void bindDeviceAsync(final String deviceId, final String mac, final String type,
                                final String bindToken, final long timeoutMillis,
                                final TraceNode node, final ICallback<DeviceWrapper> callback) {
        new uSDKAsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(mac)) {
                    notifyFailure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
                    return null;
                }
                // retryBindDevice holds this background thread until the bind succeeds, stops or
                // the deadline passes.
                uSDKError error = retryBindDevice(deviceId, type, bindToken, timeoutMillis, node);
                if (error.sameAs(ErrorConst.RET_USDK_OK.toError())) {
                    DeviceRegistry deviceRegistry = DeviceRegistry.getInstance();
                    DeviceBaseInfo2 baseInfo = new
                        DeviceBaseInfo2(deviceId, mac, "");
                    uSDKDevice deviceInfo = deviceRegistry.createDevice(deviceId, "",
                        "", mac);
                    deviceRegistry.addDevice(deviceInfo,baseInfo,
                            uSDKDeviceNetTypeConst.NET_REMOTE);
                    DeviceWrapper deviceWrapper = new DeviceWrapper();
                    deviceWrapper.setDevice(deviceInfo);
                    // Both success and failure on this path carry protocol http.
                    deviceWrapper.setProt("http");
                    notifySuccess(callback, deviceWrapper);
                } else {
                    HashMap<String, String> envParam = new HashMap<>(1);
                    envParam.put("prot", "http");
                    error.setExtendedInfo(envParam);
                    notifyFailure(callback, error);
                }
                return null;
            }
        }.execute();
    }

    /**
     * 这里针对云下发绑定结果为超时的情况，统一返回超时，需要转绑，不提供其他CODE码
     */
    public uSDKError retryBindDevice(final String deviceId, final String mac,
                                     final String bindToken, final long timeoutMillis,
                                     final TraceNode node) {
        // Loops until the deadline. Each pass first consumes a bind notice for the upper-cased ID,
        // which counts as success; otherwise it sends one token bind and stops on success, on a
        // code outside the retry list or on a cancel flag. Example: with the deadline 2500 ms away
        // and only retryable replies, attempts start at roughly 0, 1000 and 2000 ms, a last sleep
        // takes the remaining 500 ms, and the loop ends once the time left is negative.
        uSDKError result;
        //当前写死
        long interval = RETRY_INTERVAL_MS;
        long remainTime;
        // The upper-cased ID is matched against the notice list and the cancel flags and is also
        // what gets sent; a null or empty ID becomes an empty string.
        String deviceID = TextUtils.isEmpty(deviceId)? "" : deviceId.toUpperCase();
        TraceNode subNode = node;
        uSDKError timeoutError = ErrorConst.ERR_USDK_TIMEOUT.toError();
        // Starts as the plain timeout error, so a deadline that passes before any reply is later
        // turned into the bind-device timeout.
        result = timeoutError;
        // A notice left from an earlier bind is dropped first, so only notices arriving during
        // this loop count.
        bindReceivedIds.remove(deviceID);
        //bind是否超时是通过是否最终返回超时，并且设置错误码是
        //ERR_USDK_BIND_DEVICE_TIMEOUT,其他情况不会超时
        while ((remainTime = timeoutMillis - System.currentTimeMillis()) >= 0) {
            // remove returns true only when the notice is present, and consumes it in the same
            // step.
            if (bindReceivedIds.remove(deviceID)) {
                uSDKLogger.d("CFG&BD", "BD2CLD", "bindDevice receive bind msg", new Object[0]);
                result = ErrorConst.RET_USDK_OK.toError();
                uSDKLogger.d("retryBindDevice received onBind message");
                break;
            } else {
                // Each attempt opens a trace under the previous attempt's node, so successive
                // attempts form a chain rather than siblings.
                subNode = TraceFactory.getSingleInstance().bindDeviceHttpCS(deviceID,
                        "https://" + SDKRuntime.getInstance().getUwsDomain() + BIND_DEVICE_PATH, subNode);
                // bindDeviceOnce waits at most about 15.2 seconds for one reply, or the time left
                // when that is shorter.
                CommonResult<String> bindCloudResult = bindDeviceOnce(deviceID, mac, bindToken,
                        timeoutMillis, subNode.getTraceId(), subNode.getSpanId());
                result = bindCloudResult.getError();

                TraceFactory.getSingleInstance().bindDeviceHttpCR(result.getCode(), deviceID,
                        "https://" + SDKRuntime.getInstance().getUwsDomain() + BIND_DEVICE_PATH, subNode);
                uSDKLogger.d(
                    "retryBindDevice ... remainTime %d result %s", remainTime,
                    result.toString());
                if (result.sameAs(uSDKErrorConst.RET_USDK_OK)) {
                    final String data = bindCloudResult.getData();
                    uSDKLogger.d("retryBindDevice return 0 result data = %s", data);
                    // The reply's name, pid and data format are copied into the known device info
                    // before the loop ends.
                    updateDeviceFromBindResult(deviceID, data);
                    break;
                } else if (!isRetryableErrorCode(result.getDescription())) {
                    uSDKLogger.d("retryBindDevice no need try again");
                    break;
                } else if (getInstance().isBindCanceled(deviceID)) {
                    result = ErrorConst.ERR_USDK_BIND_DEVICE_IS_CANCELED.toError();
                    uSDKLogger.d("retryBindDevice be canceled");
                    break;
                }
            }
            // At exactly zero time left no sleep happens and the deadline is tested again at once.
            if (remainTime > 0) {
                long sleep = remainTime < interval ? remainTime : interval;
                SystemClock.sleep(sleep);
            }
        }
        // Only a loop ended by the deadline arrives here with a negative remainTime; the plain
        // timeout then becomes the bind-device timeout, and other errors keep their code.
        if (remainTime < 0) {
            if (result.sameAs(ErrorConst.ERR_USDK_TIMEOUT)) {
                result = ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError();
            }
            uSDKLogger.d("retryBindDevice timeout");
        }
        // The two listed cloud codes become the bind-device timeout however the loop ended.
        if (result.getCode() == -40000
            || result.getCode() == -40004) {
            result = ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError();
        }
        return result;
    }

    /**
     * Turns one asynchronous bind request into a blocking call with LinearActuator: the request
     * runs, its callback stores the result, and run returns what was stored, with the timeout
     * result as fallback. The deadline is absolute, and a deadline already passed fails at once
     * with the bind-device timeout.
     */
    public final CommonResult<String> bindDeviceOnce(final String deviceId, final String mac,
                                                final String bindToken, final long timeoutMillis,
                                                final String traceId, final String spanId) {
        long remainTime = timeoutMillis - System.currentTimeMillis();
        uSDKLogger.d("bindDevice remainTime<%d>", remainTime);
        if (remainTime <= 0) {
            return new CommonResult<>(ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError());
        }
        final LinearActuator<CommonResult<String>> actuator = new LinearActuator<>();
        ICallback<String> bindOnceCallback = new ICallback<String>() {
            @Override
            public void onSuccess(String data) {
                CommonResult<String> result =
                    new CommonResult<String>(ErrorConst.RET_USDK_OK.toError());
                result.setData(data);
                actuator.setResult(result);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("CFG&BD", "BD2CLD", "bindDevice onBindCallback error  = %s", new Object[]{error});
                actuator.setResult(new CommonResult<String>(error));
            }
        };
        // The wait is capped: 40000 ms left gives 15200, just above the 15-second request timeout,
        // while 9000 ms left stays 9000; the cap applies from 15000 ms left upward.
        remainTime = remainTime >= 15000 ? 15200 : remainTime;

        uSDKError timeoutError = ErrorConst.ERR_USDK_TIMEOUT.toError();
        // The description is set to the code's own number as text, which is the string
        // retryBindDevice passes to isRetryableErrorCode.
        timeoutError.setDescription(String.valueOf(ErrorConst.ERR_USDK_TIMEOUT.toError().getCode()));
        return actuator.run(() -> {
            // The gateway token is read from SDKRuntime at call time rather than taken from the
            // caller.
            bindDeviceHttp(deviceId, mac, bindToken, SDKRuntime.getInstance().getToken(),
                traceId, spanId, bindOnceCallback);
        }, new CommonResult<String>(timeoutError), remainTime);
    }

    /**
     * Posts the token bind to the bind endpoint; deviceId and bindToken must be non-empty, and the
     * mac argument goes into the body as the device name.
     */
    public void bindDeviceHttp(String deviceId, String mac, String bindToken, String gwToken,
                               String traceId, String spanId, final ICallback<String> callback) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(bindToken)) {
            notifyFailure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        String url = "https://" + SDKRuntime.getInstance().getUwsDomain() + BIND_DEVICE_PATH;
        CustomReqInfo customReqInfo = new CustomReqInfo();
        customReqInfo.setUrl(url);
        customReqInfo.setBody(buildBindBody(deviceId, mac, bindToken));
        customReqInfo.setRequestType(HttpRequestType.POST);
        customReqInfo.setHttps(true);
        customReqInfo.setTimeout(REQUEST_TIMEOUT_SECONDS);
        customReqInfo.setToken(gwToken);
        // Trace headers go out only as a pair; with either ID empty no headers are set.
        if (!TextUtils.isEmpty(traceId) && !TextUtils.isEmpty(spanId)) {
            Map<String, String> map = new HashMap<>(2);
            map.put("uTraceId", traceId);
            map.put("uSpanId", spanId);
            customReqInfo.setHeaders(map);
        }
        uAccount.getSingleInstance().sendCustomRequest(SDKRuntime.getInstance().getContext(), customReqInfo,
            new IAccountListener<String>() {
                @Override
                public void onResponseSuccess(String data) {
                    uSDKLogger.d("CFG&BD", "BD2CLD", "binddevice sucess", new Object[0]);
                    notifySuccess(callback, data);
                }

                // HTTP errors and failed replies both become the common cloud error built from the
                // reply, reported before the log line.
                @Override
                public void onHttpError(RespCommonModel response) {
                    uSDKError error = toCloudError(response);
                    notifyFailure(callback, error);
                    uSDKLogger.d("CFG&BD", "BD2CLD",
                            "binddevice onHttpError <%s>",
                        new Object[]{response.toString()});
                }

                @Override
                public void onResponseFailed(RespCommonModel response) {
                    uSDKError error = toCloudError(response);
                    notifyFailure(callback, error);
                    uSDKLogger.d("CFG&BD", "BD2CLD",
                            "binddevice  onResponseFailed<%s>",
                        new Object[]{response.toString()});
                }
            });
    }

    /**
     * Asks the cloud to unbind one device with the caller's token and timeout; every callback runs
     * through UIPoster, and a null callback is skipped there.
     */
    public void unbindDevice(final String deviceID, int timeout, final String token,
                             final IuSDKResultCallback<String> callback) {
        if (TextUtils.isEmpty(deviceID)) {
            // An empty ID fails without a request; the log line sits inside the null check, so
            // nothing is logged when there is no callback.
            UIPoster.getInstance().post(() -> {
                if (callback != null) {
                    callback.onFail(uSDKErrorConst.ERR_USDK_INVALID_PARAM);
                    uSDKLogger.d("CFG&BD", "BD2CLD",
                            "unbindDevice device is empty <%s>", new Object[]{deviceID});
                }
            });
            return;
        }
        String url = "https://" + SDKRuntime.getInstance().getUwsDomain() + UNBIND_DEVICE_PATH.replace(
            "{deviceId}", deviceID);
        CustomReqInfo customReqInfo = new CustomReqInfo();
        customReqInfo.setUrl(url);
        customReqInfo.setHttps(true);
        customReqInfo.setRequestType(HttpRequestType.POST);
        customReqInfo.setBody(buildEmptyBody());
        customReqInfo.setTimeout(timeout);
        customReqInfo.setToken(token);

        //清空之前存储结果
        unbindReceivedIds.remove(deviceID);

        // A failed request still counts as success when an unbind-related notice for this ID
        // arrived after the clearing above; success passes the reply text.
        uAccount.getSingleInstance().sendCustomRequest(SDKRuntime.getInstance().getContext(), customReqInfo,
            new IAccountListener<String>() {
                @Override
                public void onResponseSuccess(String data) {
                    UIPoster.getInstance().post(() -> {
                        if (callback != null) {
                            callback.onSuccess(data);
                            uSDKLogger.d("CFG&BD", "BD2CLD",
                                    "unbindDevice onResponseSuccess :", new Object[0]);
                        }
                    });
                }

                @Override
                public void onHttpError(RespCommonModel response) {
                    UIPoster.getInstance().post(() -> {
                        if (callback != null) {
                            // remove both tests for the notice and consumes it, so one notice
                            // answers one unbind.
                            if (unbindReceivedIds.remove(deviceID)) {
                                callback.onSuccess("get unBind msg");
                                uSDKLogger.d("CFG&BD",
                                        "BD2CLD",
                                        "unbindDevice onHttpError, but get unBind msg,so ret ok!", new Object[0]);
                            } else {
                                callback.onFail(uSDKErrorConst.ERR_USDK_CLOUD_COMMON_ERROR);
                                uSDKLogger.d("CFG&BD", "BD2CLD",
                                        "unbindDevice onHttpError : <%s>", new Object[]{response.toString()});
                            }
                        }
                    });
                }

                @Override
                public void onResponseFailed(RespCommonModel response) {
                    UIPoster.getInstance().post(() -> {
                        if (callback != null) {
                            if (unbindReceivedIds.remove(deviceID)) {
                                callback.onSuccess("get unBind msg");
                                uSDKLogger.d("CFG&BD",
                                        "BD2CLD",
                                        "unbindDevice onResponseFailed, but get unBind msg,so ret ok!", new Object[0]);
                            } else {
                                callback.onFail(uSDKErrorConst.ERR_USDK_CLOUD_COMMON_ERROR);
                                uSDKLogger.d("CFG&BD",
                                        "BD2CLD",
                                        "unbindDevice onResponseFailed : <%s>", new Object[]{response.toString()});
                            }
                        }
                    });
                }
            });
    }

    /**
     * Opens the gateway bind trace; bindDeviceWithRetry passes its deviceId and mac in the
     * productId and deviceId slots.
     */
    public final TraceNode startGatewayBindTrace(String productId, String deviceId, TraceNode parent) {
        return TraceFactory.getSingleInstance().gwBindCS(productId, deviceId, parent);
    }

    /**
     * Closes the gateway bind trace with the final error code and the ID and protocol given by
     * finishBindCall.
     */
    public final TraceNode endGatewayBindTrace(int errcode, String productId, String deviceId, TraceNode traceNode) {
        return TraceFactory.getSingleInstance().gwBindCR(errcode, productId, deviceId, traceNode);
    }

    /**
     * A fresh empty map on each call, sent as the unbind body.
     */
    public final Map<String, Object> buildEmptyBody() {
        Map<String, Object> body = new HashMap<>();
        return body;
    }

    /**
     * Builds the token bind body. A null name falls back to the device ID as text, so deviceId D1
     * with no name gives name D1, and data holds the token.
     */
    public final Map<String, Object> buildBindBody(String deviceId, String deviceName,
                                              String bindToken) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("deviceId", deviceId);
        body.put("name",
            deviceName == null ? "" + deviceId : deviceName);
        body.put("data", bindToken);
        return body;
    }

    /**
     * Reads the bind token from the device on a background task, with a trace opened before the
     * read and closed after it; on success the callback gets the token text.
     */
    public void getDeviceBindInfo(final uSDKDevice device, final String token,
                                  final int timeOutInSeconds, final TraceNode traceNode,
                                  final ICallback<String> callback) {
        // The request trace records the ID, security version, token and timeout under the caller's
        // node; the same subNode goes to the device read and is closed in onPostExecute.
        TraceNode subNode = TraceFactory.getSingleInstance().getDeviceBindInfoSR(device.getDeviceId(), device.getSecurityVersion(),
                token, timeOutInSeconds, traceNode);
        // device.getDeviceBindInfo runs in the background. The result is traced and delivered in onPostExecute,
        // and with a null callback it is only logged.
        new uSDKAsyncTask<Void, Void, CommonResult<String>>() {
            @Override
            public CommonResult<String> doInBackground(Void... params) {
                return device.getDeviceBindInfo(token, timeOutInSeconds, subNode);
            }

            @Override
            public void onPostExecute(CommonResult<String> result) {
                TraceFactory.getSingleInstance().getDeviceBindInfoSS(result.getError().getCode(),
                        device.getDeviceId(), device.getSecurityVersion(), result.getData(), subNode);
                if (callback != null) {
                    uSDKError error = result.getError();
                    if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                        CallbackCaller.success(callback, result.getData());
                    } else {
                        notifyFailure(callback, error);
                    }
                } else {
                    uSDKLogger.w("getDeviceBindInfoWithToken is null,so give up this callback.");
                }
            }
        }.execute();
    }

    /**
     * Runs validateBindParams, which can block for up to timeout seconds, on a background task and
     * reports the outcome; success passes null data.
     */
    public void validateBindParamsAsync(final String appId, final String appKey,
        final int timeout, final ICallback<Void> callback) {
        new uSDKAsyncTask<Void, Void, uSDKError>() {
            @Override
            public uSDKError doInBackground(Void... params) {
                return validateBindParams(appId, appKey, timeout);
            }

            @Override
            public void onPostExecute(uSDKError result) {
                if (result.sameAs(ErrorConst.RET_USDK_OK)) {
                    CallbackCaller.success(callback, null);
                } else {
                    CallbackCaller.failure(callback, result);
                }
            }
        }.execute();
    }

    /**
     * Checks, in order, that the SDK is started, that a gateway token exists, that app ID and key
     * equal the constants, and that the timeout lies in 5..120 seconds. The first two checks
     * return at once; the last two are collected so one failure reason names every bad value. Only
     * when all pass is the cloud bind window opened, waiting for its answer up to timeout seconds.
     */
    public final uSDKError validateBindParams(String appId, String appKey, int timeout) {
        uSDKError result = ErrorConst.RET_USDK_OK.toError();
        if(uSDKState.STATE_STARTED != uSDKManager.getSingleInstance().getSDKState()){
            return ErrorConst.ERR_USDK_UNSTARTED.toError();
        }

        if (TextUtils.isEmpty(SDKRuntime.getInstance().getToken()) ) {
            return ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        }
        StringBuilder builder = new StringBuilder();
        if (!APP_ID.equals(appId) || !APP_KEY.equals(appKey)) {
            uSDKLogger.e("CFG&BD", "BD-INF",
                "illegal parameter appId<%s> or appKey<%s> is invalid!", new Object[]{appId, appKey});
            result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            builder.append("appid=").append(appId).append(", appkey=").append(appKey);
        }
        //timeout
        if (timeout < MIN_TIMEOUT_SECONDS || timeout > 120) {
            uSDKLogger.e("CFG&BD", "BD-INF",
                "illegal parameter timeout :" + timeout, new Object[0]);
            result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            builder.append(", timeout=").append(timeout);
        }
        if (result.sameAs(ErrorConst.ERR_USDK_INVALID_PARAM)) {
            // replaceFirst drops the first comma: a wrong ID and key with timeout 3 give "appid=a
            // appkey=b, timeout=3", and a bad timeout of 3 alone gives " timeout=3".
            result.setFailureReason(builder.toString().replaceFirst(",", ""));
            return result;
        }

        final LinearActuator<uSDKError> actuator = new LinearActuator<>();
        // The window opens with a null trace; the wait is timeout * 1000 ms, so 30 seconds gives
        // 30000, and ERR_USDK_TIMEOUT is the fallback result.
        result = actuator.run(() -> {
            CloudControlService.getInstance().openBindTimeWindow((Trace) null, new ICallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    actuator.setResult(ErrorConst.RET_USDK_OK.toError());
                }

                @Override
                public void onFailure(uSDKError error) {
                    actuator.setResult(error);
                }
            });
        }, ErrorConst.ERR_USDK_TIMEOUT.toError(), timeout * 1000);
        return result;
    }

    /**
     * Reports a failure, or only logs it when the callback is null.
     */
    public <T> void notifyFailure(ICallback<T> callback, uSDKError error) {
        if (callback == null) {
            uSDKLogger.i(String.format("bindDevice error = %s ,but callback is null", error));
        } else {
            CallbackCaller.failure(callback, error);
        }
    }

    /**
     * Reports a success, or only logs it when the callback is null; the data becomes text through
     * + "", so null data logs as null.
     */
    public <T> void notifySuccess(ICallback<T> callback, T data) {
        if (callback == null) {
            uSDKLogger.i(String.format("bindDevice success = %s ,but callback is null", data + ""));
        } else {
            CallbackCaller.success(callback, data);
        }
    }

    /**
     * Maps timeout and the codes -25001, -25071, -40000 and -40004 to the need-retry bind code and
     * description by changing the given error object itself, which is then returned; other errors
     * pass through unchanged.
     */
    public final uSDKError toRetryableError(uSDKError error) {
        if (error.sameAs(ErrorConst.ERR_USDK_TIMEOUT) || -25001 == error.getCode() ||
            -25071 == error.getCode()
            || -40000 == error.getCode() ||
            -40004 == error.getCode()) {
            error.setCode(ErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.toError().getCode());
            error.setDescription(ErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.toError().getDescription());
        }
        return error;
    }

    /**
     * False when no flag exists for the ID; the key must match as given, and retryBindDevice asks
     * with the upper-cased ID.
     */
    public boolean isBindCanceled(String deviceId) {
        AtomicBoolean cancelFlag = cancelFlags.get(deviceId);
        return cancelFlag != null && cancelFlag.get();
    }

    /**
     * The phone number suffix of the user the device of this token is bound to, asked from the
     * user centre next to the QR code requests. The tree names no path for this request; the one
     * here is chosen with the QR paths ("token" as they send it, the suffix as the reply's data).
     */
    public void getBindUserPhoneSuffix(String token, final ICallback<String> callback) {
        CustomReqInfo req = new CustomReqInfo();
        req.setUrl("https://" + SDKRuntime.getInstance().getUwsDomain() + "/ucs/uia/get/bind-user/phone-suffix");
        Map<String, Object> body = new HashMap<>(1);
        // The token travels in the JSON body, not as the request's token, under the standard
        // request timeout.
        body.put("token", token);
        req.setBody(body);
        req.setRequestType(HttpRequestType.POST);
        req.setHttps(true);
        req.setTimeout(REQUEST_TIMEOUT_SECONDS);
        uAccount.getSingleInstance().sendCustomRequest(SDKRuntime.getInstance().getContext(), req,
            new IAccountListener<String>() {
                @Override
                public void onResponseSuccess(String data) {
                    TypedResponse<String> response = JSON.parseObject(data, new TypeReference<TypedResponse<String>>() {
                    });
                    // The reply's data field holds the suffix; a reply that parses to null gives
                    // the callback null data.
                    notifySuccess(callback, response == null ? null : response.getData());
                }

                @Override
                public void onResponseFailed(RespCommonModel response) {
                    notifyFailure(callback, toCloudError(response));
                }

                @Override
                public void onHttpError(RespCommonModel response) {
                    notifyFailure(callback, toCloudError(response));
                }
            });
    }

    /**
     * The user confirms a scanned QR login/bind code (/ucs/uia/confirm qrcode).
     */
    public void confirmQrAuth(String token, long timeoutMillis, final ICallback<Void> callback) {
        // Only the token reaches the request; QrResponseCallback judges the reply.
        HttpRequestManager.getInstance().confirmQrcode(token, new QrResponseCallback(callback));
    }

    /**
     * The user turns a scanned QR login/bind code down.
     */
    public void cancelQrAuth(int timeoutSeconds, String qrCode, final ICallback<Void> callback) {
        // Only the QR code reaches the request; success carries no data.
        HttpRequestManager.getInstance().cancelQrcode(qrCode, new QrResponseCallback(callback));
    }

    /**
     * Tells the cloud the code was scanned; the callback then gets the code's info as read by the
     * status poll.
     */
    public void scanQrAuthCode(String qrCode, long remainMillis, final QRAuthCodeInfo info,
                               TraceGetQrAuthTypeHelper helper, final ICallback<QRAuthCodeInfo> callback) {
        // A spent time budget fails at once with the timeout error, before any request is made.
        if (remainMillis <= 0) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_TIMEOUT.toError());
            return;
        }
        HttpRequestManager.getInstance().scanQrcode(qrCode, new QrResponseCallback(new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // After a successful scan the callback receives the info object that was passed
                // in, unchanged.
                CallbackCaller.success(callback, info);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
            }
        }));
    }

    /**
     * Reads the status of a QR code. With waitForResult the read is repeated every second while
     * the code's status is still 0 (waiting for the user), until timeoutMillis run out.
     */
    public void pollQrAuthStatus(final String qrCode, long timeoutMillis, final boolean waitForResult,
                                 TraceGetQrAuthTypeHelper helper, final ICallback<QRAuthCodeInfo> callback) {
        // Each attempt reads the status once. A failed reply or a missing payload stops the run
        // through cancel with the cloud's error, while a transport error is handed back through
        // onceEnd as the common cloud error.
        new RetryDo<QRAuthCodeInfo>(timeoutMillis, RETRY_INTERVAL_MS) {
            @Override
            public void onceBegin(long leftTime) {
                final CommonResult<QRAuthCodeInfo> result = new CommonResult<>();
                // With the time spent, the run is cancelled with the timeout error instead of
                // ending through onceEnd.
                if (leftTime <= 0) {
                    result.setError(ErrorConst.ERR_USDK_TIMEOUT.toError());
                    cancel(result.getError());
                    return;
                }
                HttpRequestManager.getInstance().getQrcodeStatus(qrCode, new IResponseCallback<QRCodeStatusResponse>() {
                    @Override
                    public void onSuccess(QRCodeStatusResponse response) {
                        if (!response.isSuccess() || response.getPayload() == null) {
                            cancel(toCloudError(response.getRetCode(), response.getRetInfo()));
                            return;
                        }
                        QRAuthCodeInfo info = response.getPayload();
                        // Status 0 counts as undecided only when waitForResult is set; without it
                        // the first answer is returned whatever its status.
                        if (waitForResult && info.getStatus() == 0) {
                            result.setError(ErrorConst.ERR_USDK_TIMEOUT.toError());
                            onceEnd(result);
                            return;
                        }
                        result.setError(ErrorConst.RET_USDK_OK.toError());
                        result.setData(info);
                        onceEnd(result);
                    }

                    @Override
                    public void onError(Exception e) {
                        result.setError(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
                        onceEnd(result);
                    }
                });
            }

            @Override
            public void finish(CommonResult<QRAuthCodeInfo> result) {
                // Success passes the code's info; anything else, including the timeout from
                // waiting on status 0, fails with the result's error.
                if (result.getError().sameAs(ErrorConst.RET_USDK_OK)) {
                    CallbackCaller.success(callback, result.getData());
                } else {
                    CallbackCaller.failure(callback, result.getError());
                }
            }
        }.start();
    }

    /**
     * Asks the cloud for a SmartLink bind code for the given Wi-Fi password digest.
     */
    public void getBindCode(long remainMillis, String passwordMd5, String traceId, final ICallback<BindCodeInfo> callback) {
        // The request asks for type 0 and carries the password digest as given.
        Map<String, Object> requestParam = new HashMap<>(2);
        requestParam.put("type", 0);
        requestParam.put("password", passwordMd5);
        // The request timeout is the whole seconds left, clamped to 1..15: 40000 ms gives 15, 7800
        // ms gives 7, and 500 ms gives 1.
        int timeout = (int) Math.max(1, Math.min(REQUEST_TIMEOUT_SECONDS, remainMillis / 1000));
        HttpRequestManager.getInstance().getBindCodeOnceByHttp(requestParam, traceId, timeout,
                new IResponseCallback<BindCodeInfoResponse>() {
                    @Override
                    public void onSuccess(BindCodeInfoResponse response) {
                        // Only the bind code is copied from the payload into a new BindCodeInfo; a
                        // failed reply or a missing payload becomes the cloud error built from its
                        // code and info.
                        if (response.isSuccess() && response.getPayload() != null) {
                            BindCodeInfo info = new BindCodeInfo();
                            info.setBindCode(response.getPayload().getBindCode());
                            CallbackCaller.success(callback, info);
                        } else {
                            CallbackCaller.failure(callback, toCloudError(response.getRetCode(), response.getRetInfo()));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        CallbackCaller.failure(callback, ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
                    }
                });
    }

    /**
     * Opens the user's bind time window in the cloud, so a device can bind itself.
     */
    public void openUserBindTimeWindow(String deviceId, String token, int timeout, ICallback<Void> callback) {
        // Only the callback is used: the window opens under a new DI trace, and deviceId, token
        // and timeout do not reach the request.
        CloudControlService.getInstance().openBindTimeWindow(Trace.createDITrace(), callback);
    }

    /**
     * Success for a "00000" answer, else the cloud's code.
     */
    public final class QrResponseCallback implements IResponseCallback<CommonResponse> {
        /**
         * The caller's callback, given null data on success.
         */
        public final ICallback<Void> callback;

        public QrResponseCallback(ICallback<Void> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(CommonResponse response) {
            // isSuccess decides the outcome; a failed answer becomes the common cloud error with
            // the reply's code and info.
            if (response.isSuccess()) {
                CallbackCaller.success(callback, null);
            } else {
                CallbackCaller.failure(callback, toCloudError(response.getRetCode(), response.getRetInfo()));
            }
        }

        @Override
        public void onError(Exception e) {
            // Any transport exception is reported as the common cloud error, without the
            // exception's details.
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
        }
    }

    /**
     * This three-argument overload throws UnsupportedOperationException on every call; binds go
     * through the longer overload.
     */
    public void bindCloudDevice(
        final String deviceId,
        final String upid,
        final String deviceName) {
        throw new UnsupportedOperationException();
    }
}
