/*
 * Binds a device from a scanned QR code, which can come in one of three formats. Codes that start
 * with QR_PREFIX go to a cloud QR lookup in bindByNahuiQr, which supplies the ids and then binds
 * with an MD5 of the SDK token. JSON codes carry UPID, DID, BDK and VER and bind with bind info
 * fetched for the decoded key. Bare 72–96 character codes split into a 64-character uplusId and a
 * device id, and the device is waited for locally unless the uplusId is a custom type id. Every
 * path stores ids through setDeviceIds before binding, and every bind call passes the deadline or
 * remaining time plus the trace node set in prepareBind.
 */
package app.bind;

import android.content.Context;
import android.text.TextUtils;

import app.cloud.DeviceSdkFacade;
import app.mesh.callback.DeviceConfigManager;
import app.report.DeviceFinder;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.Encrypt;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.library.sumhttp.response.NahuiDevInfo;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.usdk.api.CallResult;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.R;
import com.galdarix.uhome.usdk.api.uSDKDeviceInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.exception.ApiException;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.bind.IBindCallback;
import com.galdarix.uhome.usdk.bind.QRCodeBindInfo;

/**
 * 普通二维码绑定
 */
public class QRCodeBindImpl extends BaseDeviceBinder {
    public static final String TAG = "QRCodeBindImpl";

    public static final int BIND_KEY_LENGTH = 64;
    /**
     * Inclusive bounds used by isQrLengthValid; since the first 64 characters are taken as the
     * uplusId, the device id part ranges from 8 to 32 characters.
     */
    public static final int MIN_QR_LENGTH = 72;
    public static final int MAX_QR_LENGTH = 96;
    /**
     * Matches exactly 64 characters: a leading 1 or 2 followed by 63 non-whitespace characters;
     * validateParams applies the same expression written as a literal.
     */
    public static final String UPLUS_ID_PATTERN = "^([1-2]\\S{63})$";
    /**
     * The prefix test in isTuyaQrCode compares against this same literal written inline rather
     * than reading this field.
     */
    public static final String QR_PREFIX = "tuyaSmart--miniApp?url=godzilla://tyeff1gsusfeiasbew";

    /**
     * Same object handed to the base class; the QR code and timeout are read from it throughout.
     */
    public QRCodeBindInfo bindInfo16;
    public String[] customTypeIds; // array of custom typeid.

    public QRCodeBindImpl(QRCodeBindInfo bindInfo) {
        super(bindInfo);
        // Both support flags start off, so while isSupportBindCode stays false onDeviceOnline
        // sends bind code 0.
        this.setSupportDeviceBind(false);
        this.setSupportBindCode(false);
        this.bindInfo16 = bindInfo;
        Context context = SDKRuntime.getInstance().getContext();
        // Requires SDKRuntime to hold a context at construction time; the array is read once and
        // kept for isCustomTypeId.
        this.customTypeIds = context.getResources().getStringArray(R.array.custom_type_id);
    }

    @Override
    public void startBind(final IBindCallback<DeviceWrapper> callback) {
        String qrCode = this.bindInfo16.getQRCode();
        // Expects a non-null code; checkState rejects an empty one.
        if (this.isTuyaQrCode(qrCode)) {
            this.bindByBindKey(qrCode, callback);
        } else {
            JSONObject jsonQrInfo = null;

            // A parse failure is only logged, leaving jsonQrInfo null so the flow falls through to
            // the length check.
            try {
                jsonQrInfo = JSON.parseObject(qrCode);
            } catch (Exception e) {
                uSDKLogger.w("doBindDevice qrStr is not json");
            }

            if (jsonQrInfo != null && !jsonQrInfo.isEmpty()) {
                String uplusId = jsonQrInfo.getString("UPID");
                String deviceId = this.normalizeDeviceId(jsonQrInfo.getString("DID"));
                String bindKey = jsonQrInfo.getString("BDK");
                String version = jsonQrInfo.getString("VER");
                // BDK arrives scrambled; decodeBindKey reverses each half before it is used as the
                // bind key.
                String real_bindKey = this.decodeBindKey(bindKey);
                uSDKLogger.d("BD", "QR", "get qr Info UPID = %s,DID = %s,BDK = %s, BDK_SRC = %S, VER = %s", new Object[]{uplusId, deviceId, real_bindKey, bindKey, version});
                bindByBindKeyCloud(deviceId, uplusId, version, real_bindKey, callback);
            } else if (isQrLengthValid()) {
                String prefix = qrCode.substring(0, 64);
                String suffix = qrCode.substring(64);
                String deviceId = this.normalizeDeviceId(suffix);
                String uplusId = prefix;
                this.bindByUplusIdCloud(deviceId, uplusId, callback);
            } else {
                // Not prefixed, not JSON and not of valid length: fails at once with the raw code
                // attached as failure reason and extended info.
                uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                error.setFailureReason("qrCode = " + qrCode);
                error.put("qrCode = " + qrCode);
                error.put("qrCode", qrCode);
                callback.onFailure(error);
            }
        }
    }

    @Override
    public uSDKError checkState() {
        // Checks run in fixed order and the first failure is returned: missing bind info, missing
        // SDK token, empty QR code, then a timeout outside 30–180 inclusive; e.g. a timeout of 25
        // yields an invalid-param error carrying mTimeout=25.
        if (this.bindInfo16 == null) {
            uSDKLogger.e(TAG, "BD-INF", "bindInfo is null");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("bindInfo=null");
            error.put("bindInfo=null");
            error.put("bindInfo", "");
            return error;
        } else if (TextUtils.isEmpty(SDKRuntime.getInstance().getToken())) {
            uSDKLogger.e(TAG, "BD-INF", "token is null");
            return ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        } else if (TextUtils.isEmpty(this.bindInfo16.getQRCode())) {
            uSDKLogger.e(TAG, "BD-INF", "qr code is null");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("qrCode = null");
            error.put("qrCode = null");
            error.put("qrCode", "");
            return error;
        } else if (this.bindInfo16.getTimeout() >= 30 && this.bindInfo16.getTimeout() <= 180) {
            // Base class checks run only after every local check passes.
            return super.checkState();
        } else {
            uSDKLogger.e(TAG, "BD-INF", "illegal parameter timeout :" + this.bindInfo16.getTimeout());
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("timeout=" + this.bindInfo16.getTimeout());
            error.put("illegal parameter timeout :" + this.bindInfo16.getTimeout());
            error.put("mTimeout", this.bindInfo16.getTimeout() + "");
            return error;
        }
    }

    /**
     * Plain prefix test; a null code throws.
     */
    public final boolean isTuyaQrCode(String qrCode) {
        return qrCode.startsWith("tuyaSmart--miniApp?url=godzilla://tyeff1gsusfeiasbew");
    }

    /**
     * Case-insensitive exact match against the resource list; null or empty input returns false
     * without reading the list. Called with a uplusId, it decides whether bindByUplusIdCloud skips
     * local discovery.
     */
    public final boolean isCustomTypeId(String typeId) {
        if (TextUtils.isEmpty(typeId)) {
            return false;
        } else {
            String[] typeIds;
            int count = (typeIds = this.customTypeIds).length;

            for (int i = 0; i < count; ++i) {
                String uid = typeIds[i];
                if (uid.toUpperCase().contentEquals(typeId.toUpperCase())) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Null and empty both become an empty string, which validateParams later rejects; anything
     * else is upper-cased so later checks see one form.
     */
    public final String normalizeDeviceId(String deviceId) {
        return TextUtils.isEmpty(deviceId) ? "" : deviceId.toUpperCase();
    }

    @Override
    public void onDeviceOnline() {
        uSDKDeviceManager deviceManager = uSDKDeviceManager.getSingleInstance();
        DeviceSdkFacade facade = deviceManager.getCloudUser();
        if (facade != null) {
            // Zero whenever bind code support is off, as the constructor sets it.
            long bindCode = this.isSupportBindCode() ? this.getBindCode() : 0L;
            facade.queryDeviceStatus(this.getDevId(), bindCode, 1, 5, this.getTraceId(), null);
        }

    }

    @Override
    public void prepareBind() {
        // Stores the trace node that later binding manager calls receive through getSRNode, so it
        // must run before any bind call; without bind info a node lacking QR data is used.
        this.setSRNode(this.bindInfo16 == null ? TraceFactory.getSingleInstance().bindDeviceByQRCodeSRWithNoIpm(null) : TraceFactory.getSingleInstance().bindDeviceByQRCodeSR(this.bindInfo16.getQRCode(), this.bindInfo16.getAppCsNode()));
    }

    /**
     * Null-safe: false for missing bind info or code, otherwise true only for lengths 72 to 96
     * inclusive.
     */
    public final boolean isQrLengthValid() {
        return this.bindInfo16 != null && this.bindInfo16.getQRCode() != null && this.bindInfo16.getQRCode().length() >= MIN_QR_LENGTH && this.bindInfo16.getQRCode().length() <= MAX_QR_LENGTH;
    }

    /**
     * Binds a bare-format code: validates without a version, records the ids, then either queries
     * the bind result directly for custom type ids or first waits for the device to appear
     * locally.
     */
    public final void bindByUplusIdCloud(final String deviceId, final String uplusId, final IBindCallback<DeviceWrapper> callback) {
        final uSDKError paramCheck = this.validateParams(uplusId, deviceId, null, false);
        if (!paramCheck.sameAs(ErrorConst.RET_USDK_OK)) {
            this.failBind(callback, paramCheck);
        } else {
            // The temporary id stays empty until a local device supplies one.
            this.setDeviceIds(deviceId, "", uplusId);
            if (this.isCustomTypeId(uplusId)) {
                this.queryBindResult(callback);
            } else {
                // The lambda ends the local search once the current time passes getDeadline().
                DeviceFinder.getInstance().findLocalDeviceAsync(deviceId, () -> System.currentTimeMillis() > this.getDeadline(), new ICallback<DeviceWrapper>() {
                    @Override
                    public void onSuccess(DeviceWrapper data) {
                        uSDKDeviceInfo device = data.getDevice();
                        String idFromLocalData = device.getUplusId();
                        // The local device's uplusId must equal the scanned one ignoring case; on
                        // a match its device id, temporary id and uplusId replace the values
                        // stored above before querying.
                        if (idFromLocalData != null && idFromLocalData.equalsIgnoreCase(uplusId)) {
                            QRCodeBindImpl.this.setDeviceIds(device.getDeviceId(), device.getDeviceTmpId(), device.getUplusId());
                            QRCodeBindImpl.this.queryBindResult(callback);
                        } else {
                            uSDKError error = ErrorConst.ERR_USDK_DEVICE_UPLUSID_NOT_MATCH.toError();
                            error.setFailureReason("uplusId=" + uplusId);
                            QRCodeBindImpl.this.failBind(callback, error);
                        }

                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        QRCodeBindImpl.this.failBind(callback, error);
                    }
                });
            }
        }

    }

    /**
     * Binds a JSON-format code. Here validateParams requires VER to be exactly "1.0" and a
     * non-empty DID, and the bind info is fetched synchronously on the calling thread before the
     * asynchronous bind starts.
     */
    public final void bindByBindKeyCloud(String deviceId, String uplusId, String version, String realBindKey, final IBindCallback<DeviceWrapper> callback) {
        try {
            uSDKError paramCheck = this.validateParams(uplusId, deviceId, version, true);
            if (!paramCheck.sameAs(ErrorConst.RET_USDK_OK)) {
                this.failBind(callback, paramCheck);
                return;
            }

            this.setDeviceIds(deviceId, "", uplusId);
            // Returns an error result instead of throwing when the response is empty or not OK; a
            // malformed response throws and lands in the catch below.
            CallResult<String> bindInfoResult = this.fetchBindInfoByKey(realBindKey);
            uSDKLogger.d("getBindInfoByBindKey devBindInfo<%s>", new Object[]{bindInfoResult.getResult()});
            if (!bindInfoResult.getError().sameAs(ErrorConst.RET_USDK_OK)) {
                uSDKLogger.e("getBindInfo error <%s>", new Object[]{bindInfoResult.getResult()});
                this.failBind(callback, bindInfoResult.getError());
                return;
            }

            // The fetched retInfo string goes in the credential slot where bindWithToken passes
            // the token digest.
            DeviceBindingManager.getInstance().bindDeviceAsync(this.getDevId(), this.getUplusId(), null, bindInfoResult.getResult(), this.getDeadline(), this.getSRNode(), new ICallback<DeviceWrapper>() {
                @Override
                public void onSuccess(DeviceWrapper wrapper) {
                    if (callback != null) {
                        callback.onSuccess(wrapper);
                    }

                }

                @Override
                public void onFailure(uSDKError error) {
                    callback.onFailure(error);
                }
            });
        } catch (Exception e) {
            // Any exception thrown synchronously above, including JSON parse failures, becomes an
            // invalid-param failure with the raw key attached; exceptions raised inside the async
            // callbacks do not reach this catch.
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("json parser error," + e.getMessage());
            error.put("json parser error," + e.getMessage());
            error.put("json", "" + realBindKey);
            this.failBind(callback, error);
        }

    }

    /**
     * Passes the whole prefixed QR string to the cloud lookup.
     */
    public final void bindByBindKey(final String qrStr, final IBindCallback<DeviceWrapper> callback) {
        bindByNahuiQr(qrStr, callback);
    }

    /**
     * Expects {dev_bind_rsp:{ret, retInfo}}. A ret equal to the SDK OK id yields retInfo as the
     * result, any other ret yields ERR_INTERNAL with retInfo as reason, and an empty response
     * yields ERR_INTERNAL with "retInfo is null".
     */
    public final CallResult<String> fetchBindInfoByKey(String realBindKey) {
        CallResult<String> bindInfoResult = new CallResult<>();
        String retInfo = DeviceConfigManager.getInstance().resolveTypeName(SDKRuntime.getInstance().getToken(), realBindKey);
        uSDKLogger.d("getBindInfoByBindKey bindinfo<%s>", new Object[]{this.bindInfo16});
        if (!TextUtils.isEmpty(retInfo)) {
            // Throws if the text is not JSON or lacks dev_bind_rsp, so callers must catch, as
            // bindByBindKeyCloud does.
            JSONObject jsonObject = JSON.parseObject(retInfo).getJSONObject("dev_bind_rsp");
            int ret = jsonObject.getIntValue("ret");
            // retInfo is reused: from here on it holds the inner field, not the raw response.
            retInfo = jsonObject.getString("retInfo");
            if (ret == uSDKErrorConst.RET_USDK_OK.getErrorId()) {
                bindInfoResult.setError(ErrorConst.RET_USDK_OK.toError());
                bindInfoResult.setResult(retInfo);
            } else {
                uSDKError error = ErrorConst.ERR_INTERNAL.toError();
                error.setFailureReason(retInfo);
                bindInfoResult.setError(error);
            }
        } else {
            uSDKError error = ErrorConst.ERR_INTERNAL.toError();
            error.setFailureReason("retInfo is null");
            bindInfoResult.setError(error);
        }

        return bindInfoResult;
    }

    /**
     * Unscrambles a key by reversing each half and keeping the middle character of an odd-length
     * key in place; null or empty input returns null.
     */
    public final String decodeBindKey(String key) {
        String realKey = null;
        if (TextUtils.isEmpty(key)) {
            return realKey;
        } else {
            StringBuffer t = new StringBuffer(key);
            // reverse() mutates t, so the substrings below read the reversed key, not the
            // original.
            uSDKLogger.d("get qr Info reverse <%s>", new Object[]{t.reverse().toString()});
            int len = key.length();
            if (len <= 0) {
                return realKey;
            } else if (len == 1) {
                return t.toString();
            } else {
                // Even case: "abcdef" reversed is "fedcba", half is 3, giving "cba" + "fed" =
                // "cbafed".
                if (len % 2 == 0) {
                    len /= 2;
                    realKey = t.substring(len) + t.substring(0, len);
                } else {
                    // Odd case: "abcde" reversed is "edcba", half is 2, giving "ba" + 'c' + "ed" =
                    // "baced".
                    len /= 2;
                    realKey = t.substring(len + 1) + t.charAt(len) + t.substring(0, len);
                }

                return realKey;
            }
        }
    }

    /**
     * Hands a fresh run of the cloud lookup to uSDKAsyncTask; the retry branch in bindByNahuiQr
     * uses it.
     */
    public final void bindAsync(final String qrString, final IBindCallback<DeviceWrapper> callback) {
        uSDKAsyncTask.execute(() -> {
            this.bindByNahuiQr(qrString, callback);
        }, 1L);
    }

    /**
     * Looks up the device for a prefixed QR code over HTTP, then binds with the token digest.
     */
    public final void bindByNahuiQr(final String qrString, final IBindCallback<DeviceWrapper> callback) {
        HttpRequestManager.getInstance().getNahuiDeviceInfoByQrcode(qrString, "", new IResponseCallback<NahuiDevInfo>() {
            @Override
            public void onError(Exception e) {
                // retry while time remains
                if (HttpRequestManager.needTray2(e) && QRCodeBindImpl.this.getRemainTime() > 0L) {
                    // Each retry schedules a new lookup, so this repeats until needTray2 declines
                    // or getRemainTime reaches 0.
                    QRCodeBindImpl.this.bindAsync(qrString, callback);
                    return;
                }
                uSDKError error;
                // An ApiException keeps the error it carries; any other exception becomes a cloud
                // common error with its message as reason.
                if (e instanceof ApiException) {
                    error = ((ApiException) e).getError();
                } else {
                    error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                    error.setFailureReason(e.getMessage());
                }
                QRCodeBindImpl.this.failBind(callback, error);
            }

            @Override
            public void onSuccess(NahuiDevInfo info) {
                uSDKLogger.d("%s: response = %s", "QRCodeBindImpl", info);
                // The returned type id goes into the uplusId slot, which bindWithToken reads back
                // through getUplusId.
                QRCodeBindImpl.this.setDeviceIds(info.getDeviceId(), "", info.getTypeId());
                QRCodeBindImpl.this.bindWithToken(callback);
            }
        });
    }

    /**
     * Binds using the MD5 digest of the current SDK token as the credential.
     */
    public final void bindWithToken(final IBindCallback<DeviceWrapper> callback) {
        String md5Token = Encrypt.md5(SDKRuntime.getInstance().getToken());
        // Captured before the async call so the failure handler can tag the error with the device
        // id.
        final String devId = getDevId();
        DeviceBindingManager.getInstance().bindDeviceAsync(this.getDevId(), this.getUplusId(), null, md5Token, this.getDeadline(), this.getSRNode(), new ICallback<DeviceWrapper>() {
            @Override
            public void onSuccess(DeviceWrapper data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }

            }

            @Override
            public void onFailure(uSDKError errorinfo) {
                // Only errors with code 2000005 get DEVICE_ID added; every other failure is passed
                // on as received.
                if (errorinfo.getCode() == 2000005) {
                    errorinfo.put("DEVICE_ID", devId);
                }

                callback.onFailure(errorinfo);
            }
        });
    }

    /**
     * Hands the stored device id, temporary id and uplusId to bindDeviceWithRetry with the time
     * left at the moment of the call; results pass through CallbackCaller.
     */
    public final void queryBindResult(final ICallback<DeviceWrapper> callback) {
        DeviceBindingManager.getInstance().bindDeviceWithRetry(getDevId(), getDeviceTmpId(), getUplusId(), 0L, 0, this.getRemainTime(), this.getSRNode(), new ICallback<DeviceWrapper>() {
            @Override
            public void onSuccess(DeviceWrapper data) {
                CallbackCaller.success(callback, data);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
            }
        });
    }

    /**
     * Returns an error object instead of a boolean, and callers compare it with RET_USDK_OK via
     * sameAs. The uplusId is checked first, so an id that starts with 3 or is not 64 characters
     * long fails before anything else.
     */
    public final uSDKError validateParams(String uplusId, String deviceId, String version, boolean checkVersion) {
        uSDKError okError = ErrorConst.RET_USDK_OK.toError();
        if (!TextUtils.isEmpty(uplusId) && uplusId.matches("^([1-2]\\S{63})$")) {
            // With checkVersion true (JSON codes), VER must be "1.0" and the device id non-empty;
            // with false (bare codes), the device id must be letters and digits only, e.g.
            // "0007A8B9" passes and "00-7A" fails.
            if (checkVersion && !"1.0".equals(version)) {
                uSDKLogger.e("checkParam version <%s> is invalid", new Object[]{version});
                uSDKError errorInfo = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                errorInfo.setFailureReason("version = " + version);
                errorInfo.put("version = " + version);
                errorInfo.put("version", version);
                return errorInfo;
            } else if (checkVersion && TextUtils.isEmpty(deviceId)) {
                uSDKLogger.e("checkParam devId <%s> is invalid", new Object[]{deviceId});
                uSDKError errorInfo = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                errorInfo.setFailureReason("devId = " + deviceId);
                errorInfo.put("devId = " + deviceId);
                errorInfo.put("devId", deviceId + "");
                return errorInfo;
            } else if (!checkVersion && !isAlphanumeric(deviceId)) {
                uSDKLogger.e("checkParam devId <%s> is invalid", new Object[]{deviceId});
                uSDKError errorInfo = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                errorInfo.setFailureReason("devId = " + deviceId);
                errorInfo.put("devId = " + deviceId);
                errorInfo.put("devId", deviceId + "");
                return errorInfo;
            } else {
                return okError;
            }
        } else {
            uSDKLogger.e("checkParam uplusId <%s> is invalid", new Object[]{uplusId});
            uSDKError errorInfo = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            errorInfo.setFailureReason("uplusId = " + uplusId);
            errorInfo.put("uplusId = " + uplusId);
            errorInfo.put("uplusId", uplusId + "");
            return errorInfo;
        }
    }

    @Override
    public void onBindError(uSDKError error) {
        // The protocol tag comes from the error's "prot" extended entry; missing or empty means
        // "local".
        String appendInfo = (String)error.getExtendedInfo().get("prot");
        if (appendInfo == null || appendInfo.isEmpty()) {
            appendInfo = "local";
        }

        int response = error.getCode();
        TraceFactory.getSingleInstance().bindDeviceByQRCodeSS(response, this.getDevId(), this.bindInfo16 == null ? null : this.bindInfo16.getAppCsNode(), appendInfo, error.getExtendedString());
    }

    /**
     * Null or empty returns false; otherwise each character, after upper-casing, must be 0–9 or
     * A–Z, so lower-case letters also pass.
     */
    public static boolean isAlphanumeric(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        } else {
            int i = 0;

            for(String upperText = text.toUpperCase(); i < upperText.length(); ++i) {
                char c = upperText.charAt(i);
                if ((c < '0' || c > '9') && (c < 'A' || c > 'Z')) {
                    return false;
                }
            }

            return true;
        }
    }
}
