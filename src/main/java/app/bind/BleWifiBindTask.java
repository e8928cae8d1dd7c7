/*
 * Binds a BLE device while handing it Wi-Fi credentials. checkState adds port, BSSID, SSID and
 * password checks to the base checks. canBind starts a timer from the bind info timeout.
 * submitConfig fills the BLE config param with Wi-Fi and gateway settings, sets state 1 and
 * requests a bind code. onProgress can extend the timer once, and timeout picks a failure from the
 * state, whether the device is found locally and the stored bind error. A bind result stops BLE
 * config and schedules finishBindWithoutWifi after a delay, while the trace callbacks report each
 * stage to TraceFactory.
 */
package app.bind;

import app.mesh.callback.DeviceConfigManager;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;
import com.galdarix.uhome.usdk.bind.BLEBindInfo;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import app.device.LocalBleControlService;
import app.report.DeviceFinder;
import app.report.ErrorMapper;
import ble.config.BleConfigParam;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * BLE 设备绑定，可以配置 WiFi
 */
public class BleWifiBindTask extends BleBindHandler {

    /**
     * Also passed to the base constructor. prepareBind checks it for null, but buildSRNode,
     * checkState, canBind and submitConfig dereference it directly.
     */
    public final BLEBindInfo bindInfo7;
    /**
     * compareAndSet flips this from false to true once, so the extra 10 seconds is added at most
     * once per task, even if progress reports race.
     */
    public final AtomicBoolean delayApplied = new AtomicBoolean();

    public BleWifiBindTask(BLEBindInfo bindInfo) {
        super(bindInfo);
        this.bindInfo7 = bindInfo;
    }

    @Override
    public void prepareBind() {
        // With bind info, the start node carries the Wi-Fi and device details from buildSRNode;
        // without it, a parameterless node still gives the trace a start.
        setSRNode(bindInfo7 != null ? this.buildSRNode() : TraceFactory.getSingleInstance().bindDeviceByBLESRWithNoIpm(null));
    }

    @Override
    public TraceNode createTraceNode() {
        return TraceFactory.getSingleInstance().bindDeviceByBLECS(getDevice().getDevId(), getSRNode());
    }

    @Override
    public void timeout() {
        uSDKLogger.w("BLE bind: bind timeout!");
        this.releaseDevice();
        // submitConfig sets state 1 just before requesting the bind code, so a timeout in that
        // state reports a network exception and ignores any stored bind error.
        if (getState() == 1) {
            notifyFailure(ErrorConst.ERR_USDK_NETWORK_EXCEPTION.toError());
            return;
        }

        uSDKError bindError = getBindError();
        // Outcome one: the device is not found locally and the bind error is absent or unknown to
        // ErrorMapper, so report that error or the local-not-exist timeout. Outcome two covers
        // everything else and asks the caller to retry.
        if (DeviceFinder.getInstance().findDevice(getDevId(), uSDKDeviceNetTypeConst.NET_LOCAL) == null
                && (bindError == null || !ErrorMapper.isKnownCode(bindError.getCode()))) {
            if (bindError != null) {
                notifyFailure(bindError);
            } else {
                notifyFailure(ErrorConst.ERR_USDK_DEVICE_LOCAL_NOT_EXIST_AND_GET_BIND_RESULT_TIMEOUT.toError());
            }
        } else {
            uSDKError error = ErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.toError();
            // A bind error with code 12345 gives "12345". With no bind error, the error id of the
            // local-exist timeout constant is used instead.
            String scodeDesc = bindError != null ? "" + bindError.getCode() : "" + ErrorConst.ERR_USDK_DEVICE_LOCAL_EXIST_AND_GET_BIND_RESULT_TIMEOUT.getErrorId();
            error.setFailureReason(scodeDesc);
            error.put("args_scode", scodeDesc);
            notifyFailure(error);
        }
    }

    @Override
    public void onBindError(uSDKError error) {
        // "prot" in the extended info names the trace node, and a blank or missing value defaults
        // to "local".
        String node = (String) error.getExtendedInfo().get("prot");
        if(StringUtil.isBlank(node)) {
            node = "local";
        }
        String serrorCode = error.getExtended("args_scode");
        int rsTraceCode = error.getReasonCode();
        // A positive reason code overrides args_scode, so reason 7 is sent as "7".
        if(rsTraceCode > 0) {
            serrorCode = String.valueOf(rsTraceCode);
        }
        String errorInfo = JSON.toJSONString(error.getExtendedInfo());
        TraceFactory.getSingleInstance().bindDeviceByBLESS(error.getCode(), serrorCode, getDevId(), getSRNode(), node, errorInfo);
    }

    /**
     * Tolerates a null device by falling back to getDevId and to empty name, config version and
     * extended JSON, but bindInfo7 must be non-null.
     */
    public final TraceNode buildSRNode() {
        ConfigurableDevice device = getDevice();
        String configVer = "";
        if (device != null && device.getExtendInfo() != null) {
            configVer = device.getExtendInfo().getConfigVer();
        }
        String devName = device != null ? device.getName() : "";
        String extendedJson = device != null && device.getExtendInfo() != null ? device.getExtendInfo().toString() : "";
        return TraceFactory.getSingleInstance().bindDeviceByBLESR(device == null ? getDevId() : device.getDevId(),
                bindInfo7.getSsid(), bindInfo7.getPassword(), bindInfo7.getBssid(),
                bindInfo7.getTimeout(), getRssi(device), configVer, bindInfo7.getAppCsNode(),
                devName, extendedJson);
    }

    @Override
    public uSDKError checkState() {
        uSDKError result = super.checkState();
        // Base checks run first, and any non-OK result is returned unchanged.
        if (!result.sameAs(ErrorConst.RET_USDK_OK)) {
            return result;
        }

        int port = SDKRuntime.getInstance().getUplugPort();
        if (port < 0) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter port : " + port);
            result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            result.setFailureReason("port = " + port);
            result.put("illegal parameter port :" + port);
            result.put("mainGatewayPort", "" + port);
            return result;
        }

        String bssid = bindInfo7.getBssid();
        // BSSID is optional, but when given it must be exactly 12 characters: "a1b2c3d4e5f6"
        // passes, while the 17-character "AA:BB:CC:DD:EE:FF" fails.
        if (!TextUtils.isEmpty(bssid) && bssid.length() != 12) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter bssid : " + bssid);
            result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            result.setFailureReason("bssid = " + bssid);
            result.put("illegal parameter bssid : " + bssid);
            result.put("bssid", "" + bssid);
            return result;
        }

        String ssid = bindInfo7.getSsid();
        if (!SDKUtils.isAvailableSSID(ssid)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter ssid : " + ssid);
            result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            result.setFailureReason("ssid=" + ssid);
            result.put("illegal parameter ssid " + ssid);
            result.put("ssid", ssid);
            return result;
        }

        String password = bindInfo7.getPassword();
        if (BaseDeviceBinder.validateIllegalPassword(password)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter password");
            result = ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.toError();
            // Only the length is recorded in the error, never the password itself.
            String passwordLength = password == null ? "null" : String.valueOf(password.length());
            result.setFailureReason("password length=" + passwordLength);
            result.put("mPasswordLength", passwordLength);
            return result;
        }
        return result;
    }

    @Override
    public boolean canBind() {
        boolean result = super.canBind();
        // The bind timer starts only when the base check allows binding.
        if (result) {
            startTimer(bindInfo7.getTimeout());
        }
        return result;
    }

    @Override
    public void submitConfig(BleConfigParam param) {
        String localDeviceTmpId = param.getDeviceTmpId();
        param.setSsid(bindInfo7.getSsid());
        param.setBssid(bindInfo7.getBssid());
        param.setWifiPassword(bindInfo7.getPassword());
        param.setCountry(SDKRuntime.getInstance().getCountry());
        param.setMainGatewayDomain(SDKRuntime.getInstance().getUplugDomain());
        param.setMainGatewayPort(SDKRuntime.getInstance().getUplugPort());
        param.setIdentify(SDKRuntime.getInstance().getIdentify());
        long bindCode = getBindCode();
        param.setBindCode(bindCode);
        param.setCrt(bindInfo7.getCrt());
        // The Wi-Fi channel is derived from the SSID through encodeSsid.
        param.setWifiChannel(encodeSsid(bindInfo7.getSsid()));
        param.setQcBind(bindInfo7.getIsQcBind());
        param.setCreateGwSubNet(bindInfo7.getCreateGwSubNet());
        // Timestamp taken before the lookups and handed to requestBindCode.
        long savePower = System.currentTimeMillis();
        getDevice();
        UHomeDeviceManager.getInstance().getInfoById(localDeviceTmpId, null, param.getWifiMac());
        // State 1 marks the config as submitted, and timeout relies on it.
        setState(1);
        requestBindCode(param, null, savePower);
    }

    /**
     * Returns whatever LocalBleControlService.getWifi24GChannel gives for this SSID.
     */
    public final int encodeSsid(String ssid) {
        return LocalBleControlService.getWifi24GChannel(ssid);
    }

    @Override
    public boolean needsSessionKey() {
        // Always true here; the without-Wi-Fi task returns false.
        return true;
    }

    @Override
    public void onProgress(int successCount, int failCount) {
        super.onProgress(successCount, failCount);
        // 需要延时绑定时只延长一次计时
        if (BaseDeviceBinder.isNeedBindingDelay(successCount) && delayApplied.compareAndSet(false, true)) {
            // Remaining seconds are read before cancel(), then a new timer of remain + 10 starts,
            // so 35 seconds left becomes 45. The DeviceFinder retry delay is set to the same 10
            // seconds.
            long remain = getRemainTime(TimeUnit.SECONDS);
            cancel();
            startTimer(remain + 10L);
            DeviceFinder.getInstance().setRetryDelay(10L, TimeUnit.SECONDS);
        }
    }

    @Override
    public void handleBindResult(DeviceWrapper device) {
        try {
            // The tmp id is stored on the wrapper before base handling. The not-finished flag is
            // set before super so the base sees it, and it is cleared later by the delayed
            // finishBindWithoutWifi (delay 2 in uSDKAsyncTask units).
            device.setDeviceTmpId(getDeviceTmpId());
            DeviceConfigManager.getInstance().stopBleConfig();
            UHomeDeviceInfo deviceInfo = device.getDevice().getUHomeDeviceInfo();
            deviceInfo.setBindWithoutWifiNotFinished(true);
            super.handleBindResult(device);
            uSDKLogger.d("BLE bind: stop ble config delay!");
            uSDKAsyncTask.execute(() -> finishBindWithoutWifi(deviceInfo, device), 2L);
        } catch (Exception e) {
            e.printStackTrace();
            uSDKLogger.e("handleBindResult exception<%s>", e.getMessage());
        }
    }

    @Override
    public void onBindStatus(int status, TraceNode node) {
        // Assumes getDevice() is non-null at this point.
        TraceFactory.getSingleInstance().bindDeviceByBLECR(status, getDevice().getDevId(), node);
    }
}
