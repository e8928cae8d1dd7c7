/*
 * Carries out a QR login or bind authorization through the cloud instead of discovering the
 * device. startBind pulls the token parameter from the QR code, and confirmScanAndBind confirms
 * the scan with the cloud. Only after that succeeds does queryQrAuthInfo poll the authorization
 * status with the full code. When the poll reports a device id and a bind type, a remote device is
 * created, registered and returned; otherwise success comes back with an empty wrapper.
 * traceHelper, built from the app node in the constructor, records a send event before each cloud
 * step and a result event after it.
 */
package app.bind;

import android.text.TextUtils;

import app.cloud.DeviceSdkFacade;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.trace.api.TraceQrAuthBindHelper;
import com.galdarix.uhome.usdk.api.DeviceRegistry;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.bind.IBindCallback;
import com.galdarix.uhome.usdk.bind.QRCodeAuthInfo;
import com.galdarix.uhome.usdk.bind.entity.QRAuthCodeInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录用二维码绑定
 */
public class QRCodeLoginBindImpl extends BaseDeviceBinder {
    /**
     * TYPE_LOGIN_BIND and TYPE_BIND are the types for which queryQrAuthInfo registers a device.
     */
    public static final String TYPE_LOGIN_BIND = "QRCODE_LOGIN_BIND";
    public static final String TYPE_LOGIN = "QRCODE_LOGIN";
    public static final String TYPE_BIND = "QRCODE_BIND";
    public QRCodeAuthInfo authInfo;
    public final TraceQrAuthBindHelper traceHelper;

    public QRCodeLoginBindImpl(QRCodeAuthInfo bindInfo) {
        super(bindInfo);
        this.setSupportDeviceBind(false);
        this.setSupportBindCode(false);
        this.authInfo = bindInfo;
        this.traceHelper = new TraceQrAuthBindHelper(bindInfo.getAppCsNode());
    }
    @Override
    public void prepareBind() {
        // Opens the authorization trace with the raw QR code and the requested timeout.
        this.traceHelper.bindDeviceByQRAuthSR(this.authInfo.getQRCode(),this.authInfo.getTimeout());
    }

    @Override
    public void startBind(IBindCallback<DeviceWrapper> bindCallback) {
        // Every token value in the code is passed, tab-joined if there is more than one; a code
        // without token= passes an empty string.
        this.confirmScanAndBind(this.extractParamValues(this.authInfo.getQRCode(),"token"), bindCallback);
    }

    @Override
    public uSDKError checkState() {
        // Same order and bounds as the plain QR binder: bind info, SDK token, QR code, then a
        // timeout of 30–180 inclusive before the base checks.
        if (this.authInfo == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "bindInfo is null");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("bindInfo=null");
            error.put("bindInfo=null");
            error.put("bindInfo", "");
            return error;
        } else if (TextUtils.isEmpty(SDKRuntime.getInstance().getToken())) {
            uSDKLogger.e("CFG&BD", "BD-INF", "token is null");
            return ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        } else if (TextUtils.isEmpty(this.authInfo.getQRCode())) {
            uSDKLogger.e("CFG&BD", "BD-INF", "qr code is null");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("qrCode = null");
            error.put("qrCode = null");
            error.put("qrCode", "");
            return error;
        } else if (this.authInfo.getTimeout() >= 30 && this.authInfo.getTimeout() <= 180) {
            return super.checkState();
        } else {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter timeout :" + this.authInfo.getTimeout());
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("timeout=" + this.authInfo.getTimeout());
            error.put("illegal parameter timeout :" + this.authInfo.getTimeout());
            error.put("mTimeout", this.authInfo.getTimeout() + "");
            return error;
        }

    }

    public final void confirmScanAndBind(String token, IBindCallback<DeviceWrapper> bindCallback) {
        this.traceHelper.confirmScanQR2CloudCS(token);
        // Confirmation gets the time remaining at this moment. On success the poll starts before
        // the result trace is written, so the poll's send trace comes before this step's result
        // trace.
        DeviceBindingManager.getInstance().confirmQrAuth(token, this.getRemainTime(), new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                QRCodeLoginBindImpl.this.queryQrAuthInfo(bindCallback);
                QRCodeLoginBindImpl.this.traceHelper.confirmScanQR2CloudCR(0);
            }

            @Override
            public void onFailure(uSDKError error) {
                // A failure ends the bind here without polling.
                bindCallback.onFailure(error);
                QRCodeLoginBindImpl.this.traceHelper.confirmScanQR2CloudCR(error.getCode());

            }
        });
    }

    public final void queryQrAuthInfo(final IBindCallback<DeviceWrapper> callback) {
        // The trace records the extracted token, while the poll itself receives the full QR code.
        this.traceHelper.getQRResultFromCloudCS(extractParamValues(this.authInfo.getQRCode(), "token"));
        DeviceBindingManager.getInstance().pollQrAuthStatus(this.authInfo.getQRCode(), getRemainTime(), true, null, new ICallback<QRAuthCodeInfo>() {
            @Override
            public void onSuccess(QRAuthCodeInfo info) {
                String deviceId = info.getDeviceId();
                String deviceTypeId = info.getDeviceTypeId();
                String qrCodeType = info.getQRCodeType();
                DeviceWrapper wrapper = new DeviceWrapper();
                // A device is built only for a non-empty device id with a bind type; e.g. a
                // TYPE_LOGIN result, or one without a device id, still succeeds but returns a
                // wrapper holding no device.
                if (!TextUtils.isEmpty(deviceId) && (QRCodeLoginBindImpl.TYPE_LOGIN_BIND.equals(qrCodeType) || QRCodeLoginBindImpl.TYPE_BIND.equals(qrCodeType))) {
                    DeviceRegistry registry = DeviceRegistry.getInstance();
                    // Created with the binder's stored temporary id, then given the name, pid and
                    // data format from the cloud reply before being registered as a remote device.
                    uSDKDevice device = registry.createDevice(deviceId, QRCodeLoginBindImpl.this.getDeviceTmpId(), "", deviceTypeId);
                    UHomeDeviceInfo homeDeviceInfo = device.getUHomeDeviceInfo();
                    homeDeviceInfo.getDeviceInfo().setName(info.getDeviceName());
                    homeDeviceInfo.getDeviceInfo().setPid(info.getPid());
                    homeDeviceInfo.getDeviceInfo().getCloudInfo().setDataFormat(info.getDf());
                    com.galdarix.uhome.usdk.api.DeviceBaseInfo2 baseInfo = new com.galdarix.uhome.usdk.api.DeviceBaseInfo2(deviceId, deviceTypeId, "", QRCodeLoginBindImpl.this.getDeviceTmpId());
                    registry.addDevice(device, baseInfo, uSDKDeviceNetTypeConst.NET_REMOTE);
                    wrapper.setDevice(device);
                    this.notifyStatus(info);
                    callback.onSuccess(wrapper);
                } else {
                    this.notifyStatus(info);
                    callback.onSuccess(wrapper);
                }

            }

            // Records the poll result with code 0 and the reported status.
            public void notifyStatus(QRAuthCodeInfo info) {
                QRCodeLoginBindImpl.this.traceHelper.getQRResultFromCloudCR(0, info.getStatus());
            }

            @Override
            public void onFailure(uSDKError error) {
                // On failure the status hook is used, not the result hook used on success.
                QRCodeLoginBindImpl.this.traceHelper.getQRStatusCR(error.getCode());
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void onDeviceOnline() {
        uSDKDeviceManager deviceManager = uSDKDeviceManager.getSingleInstance();
        DeviceSdkFacade facade = deviceManager.getCloudUser();
        if (facade != null) {
            long bindCode = this.isSupportBindCode() ? this.getBindCode() : 0L;
            // Differs from the plain QR binder only in passing 0 instead of 1 as the third
            // argument.
            facade.queryDeviceStatus(this.getDevId(), bindCode, 0, 5, this.getTraceId(), null);
        }
    }

    // Collects every value of the given query parameter, tab separated
    public final String extractParamValues(String url, String key) {
        // For a URL containing token=ab&token=cd the result is ab, two tabs, cd, since trim
        // removes the tabs after the last value; no match gives an empty string.
        Matcher matcher = Pattern.compile(key + "=([^&]*)").matcher(url);
        String values = "";
        while (matcher.find()) {
            values = values + matcher.group(1) + "\t\t";
        }
        return values.trim();
    }

    @Override
    public void onBindError(uSDKError mError) {
        // Reports only the error code and the stored device id to the authorization trace.
        this.traceHelper.bindDeviceByQRAuthSS(mError.getCode(), this.getDevId());
    }

}
