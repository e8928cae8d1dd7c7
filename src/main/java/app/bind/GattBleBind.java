/*
 * Binds a pure-BLE device over GATT as a chain of asynchronous steps. The chain connects, gets a
 * challenge code from the cloud, reads register info from the device and registers it with the
 * cloud. It then writes the returned ciphertext back to the device, binds the user by bind code,
 * disconnects and adds the device to the registry. The two steps that read from or write to the
 * device retry once a second until the remaining bind time runs out. The task listens for
 * Bluetooth state from construction; a power-off fails the bind, and the shared bluetoothOff flag
 * makes the later steps that check it return without calling back.
 */
package app.bind;

import android.os.SystemClock;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.uhome.config.entity.DeviceRegisterInfoV6;
import com.galdarix.uhome.nfc.service.HttpHelper;
import com.galdarix.uhome.nfc.service.entity.ServiceDeviceRegisterResponseDto;
import com.galdarix.uhome.usdk.api.DeviceRegistry;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.handler.BtStateNotifier;
import com.galdarix.uhome.usdk.base.handler.IBtStateNotifier;
import com.galdarix.uhome.usdk.bind.IBindCallback;
import com.galdarix.uhome.usdk.bind.PureBLEBindInfo;
import com.galdarix.uhome.usdk.scanner.ConfigStatus;
import com.galdarix.uhome.usdk.scanner.ConfigType;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import ble.config2.BleGattClient;
import app.scanner.ScanDispatcher;
import app.notify.DeviceSearchNotifier;

public class GattBleBind extends BaseBindTask implements IBtStateNotifier {
    /**
     * Stored so the Bluetooth notifier, which gets no callback argument, can still report a
     * failure.
     */
    public IBindCallback<DeviceWrapper> bindCallback;
    /**
     * Null until requestChallengeCode sets it after the GATT link is up, so a power-off before
     * that point fails without a disconnect.
     */
    public String bleDeviceId;
    /**
     * Pause before each device-side retry in fetchRegisterInfo and startConfig.
     */
    public static final long POLL_INTERVAL_MS = 1000L;
    /**
     * volatile because the notifier writes it while the bind chain reads it. It is set true only
     * in notifyBtStateChanged, which has already reported the failure.
     */
    public volatile boolean bluetoothOff = false;
    public final PureBLEBindInfo bindInfo;
    public final BleGattClient gattClient;

    public GattBleBind(PureBLEBindInfo pureBLEBindInfo) {
        super(pureBLEBindInfo);
        bindInfo = pureBLEBindInfo;
        gattClient = BleGattClient.newInstance();

        // The registration lasts until unregisterBtNotifier is called from onBindError or
        // bindWithDeviceInfo.
        BtStateNotifier.getInstance().addNotifier(this);
    }

    public static GattBleBind create(PureBLEBindInfo pureBLEBindInfo) {
        return new GattBleBind(pureBLEBindInfo);
    }

    @Override
    public void startBind(IBindCallback<DeviceWrapper> bindCallback) {
        this.bindCallback = bindCallback;
        // The first step runs on uSDKAsyncTask, so startBind returns at once.
        uSDKAsyncTask.execute(() -> connectGatt(bindCallback));
    }

    @Override
    public void notifyBtStateChanged(int state) {
        // Only state 1 counts as off; any other state clears the flag again.
        this.bluetoothOff = state == 1;
        if (bluetoothOff) {
            // Uses the stored id and callback, so a disconnect is attempted only if the chain
            // reached requestChallengeCode.
            onBindError("BluetoothTurnOff", bleDeviceId, ErrorConst.ERR_USDK_BLE_IS_POWER_OFF.toError(), bindCallback);
        }
    }

    public final void unregisterBtNotifier() {
        BtStateNotifier.getInstance().removeNotifier(this);
    }

    @Override
    public uSDKError checkState() {
        // The base result is returned only if the device, type, status and timeout checks all
        // pass; unlike the certificate bind, no token or cloud check is made here.
        uSDKError error = super.checkState();
        if (bindInfo.getConfigurableDevice() == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is null!");
            uSDKError myError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            myError.setFailureReason("ConfigurableDevice is null!");
            myError.put("ConfigurableDevice is null!");
            myError.put("ConfigurableDevice", "");
            return myError;
        }
        // 判断是否是BLE设备的标示位
        if ((ConfigType.PURE_BLE.getMask() & bindInfo.getConfigurableDevice().getConfigType()) == 0) {
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is not PURE_BLE device!");
            uSDKError myError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            myError.setFailureReason("ConfigurableDevice is not BLE device!");
            myError.put("ConfigurableDevice is not BLE device!");
            myError.put("mConfigTypeCode", bindInfo.getConfigurableDevice().getConfigType() + "");
            return myError;
        }
        // 判断设备状态是否准备好
        if (bindInfo.getConfigurableDevice().getConfigStatus() != ConfigStatus.CONFIG_ABLE) {
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is in triggerConfigurable!");
            uSDKError myError = ErrorConst.ERR_USDK_DEVICE_IS_NOT_CONFIG_STATE.toError();
            myError.setFailureReason("ConfigurableDevice is not in CONFIG_ABLE!");
            return myError;
        }
        // 配网超时时间限制 [30, 180]
        int timeout = bindInfo.getTimeout();
        if (timeout < 30 || timeout > 180) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter timeout :" + bindInfo.getTimeout());
            uSDKError myError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            myError.setFailureReason("timeout=" + bindInfo.getTimeout());
            myError.put("illegal parameter timeout :" + bindInfo.getTimeout());
            myError.put("mTimeout", bindInfo.getTimeout() + "");
            return myError;
        }
        return error;
    }

    public final void connectGatt(IBindCallback<DeviceWrapper> bindCallback) {
        final ConfigurableDevice configurableDevice = bindInfo.getConfigurableDevice();
        final String deviceId = configurableDevice.getBleDevId();
        final int protocolVersion = configurableDevice.getProtocolVers();
        final String dataFormat = configurableDevice.getDataFormat();
        final int remainTime = (int) (getRemainTime() / 1000);
        // Returns without calling back, because the notifier already reported the failure when it
        // set this flag.
        if (bluetoothOff) {
            return;
        }
        uSDKLogger.d("start connectGatt <%s>", deviceId);
        // bind with BluetoothDevice
        gattClient.gattConnect(deviceId, "" + protocolVersion, dataFormat, remainTime, new ICallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                requestChallengeCode(deviceId, bindCallback);
            }

            @Override
            public void onFailure(uSDKError error) {
                // The id is null because the connection failed, so onBindError sends no
                // disconnect.
                onBindError("gattConnect", null, error, bindCallback);
            }
        });
    }

    /**
     * Runs after the device accepts the config. For the scanned temp id, it publishes a
     * bound-delete and notifies search listeners with result 7.
     */
    public final void clearDeviceState() {
        if (bindInfo == null) {
            return;
        }
        ConfigurableDevice configurableDevice = bindInfo.getConfigurableDevice();
        if (configurableDevice == null) {
            return;
        }
        String configurableDeviceStatus = configurableDevice.getDeviceTempID();
        // Without a temp id there is nothing to clear.
        if (!TextUtils.isEmpty(configurableDeviceStatus)) {
            ScanDispatcher.publishBoundDelete(configurableDeviceStatus);
            DeviceSearchNotifier.getInstance().notifyBindResult(configurableDeviceStatus, 7);
        }
    }

    public final void onBindError(final String place, final String bleDeviceId, final uSDKError error, final IBindCallback<DeviceWrapper> bindCallback) {
        uSDKLogger.d("%s error with %s %s", place, bleDeviceId, error);
        if (bindCallback != null) {
            // A missing error is reported as a timeout-needs-retry error.
            bindCallback.onFailure(error == null ? ErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.toError() : error);
        }
        // The disconnect runs with a null callback, so its result is ignored.
        if (!TextUtils.isEmpty(bleDeviceId)) {
            disconnectGatt(bleDeviceId, null);
        }
        // Every call removes the Bluetooth listener, including the call made by the notifier
        // itself.
        unregisterBtNotifier();
    }

    /**
     * 获取配网challengeCode
     */
    public final void requestChallengeCode(String deviceId, IBindCallback<DeviceWrapper> bindCallback) {
        // From here on, a Bluetooth power-off also disconnects this device.
        bleDeviceId = deviceId;
        // The remaining milliseconds serve as the HTTP timeout. The first register-info read is
        // passed delay -1, which means no sleep.
        HttpHelper.getChallengeCode1(getRemainTime(),
                challengeCode -> fetchRegisterInfo(deviceId, challengeCode, -1L, bindCallback),
                (code, desc, throwable) ->
                        onBindError("getChallengeCode1", deviceId, code, bindCallback));
    }


    /**
     * get DeviceRegisterInfo by ble with challengeCode
     */
    public final void fetchRegisterInfo(String deviceId, String challengeCode, long delay, IBindCallback<DeviceWrapper> bindCallback) {
        // A delay that is not positive skips the sleep; retries pass 1000 ms, and the sleep blocks
        // the current thread.
        if (delay > 0) {
            SystemClock.sleep(delay);
        }
        // The retries stop only once getRemainTime drops below zero; at exactly 0, another read is
        // still attempted.
        if (getRemainTime() < 0) {
            onBindError("Timeout", deviceId, ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError(), bindCallback);
            return;
        }
        if (bluetoothOff) {
            return;
        }
        // get DeviceRegisterInfo by configurable-device with self-check code
        String traceId = getTraceId();
        gattClient.getDeviceRegisterInfo(deviceId, challengeCode, traceId, 5, new ICallback<DeviceRegisterInfoV6>() {
            @Override
            public void onSuccess(DeviceRegisterInfoV6 deviceRegisterInfoV6) {
                uSDKLogger.d("getDeviceRegisterInfo<%s> %s", deviceId, deviceRegisterInfoV6);
                // register DeviceRegisterInfo to cloud
                registerAndBind(deviceId, challengeCode, deviceRegisterInfoV6, bindCallback);
            }

            @Override
            public void onFailure(uSDKError error) {
                // Every failure, whatever its code, is retried after POLL_INTERVAL_MS with the
                // same challenge code.
                fetchRegisterInfo(deviceId, challengeCode, POLL_INTERVAL_MS, bindCallback);
            }
        });
    }

    /**
     * register device to cloud
     *
     * @param deviceId            deviceId
     */
    public final void registerAndBind(String deviceId,
                                 String challengeCode,
                                 DeviceRegisterInfoV6 deviceRegisterInfoV6,
                                 IBindCallback<DeviceWrapper> bindCallback) {
        // Registers using the scanned temp id, the cloud challenge code, and the device's second
        // challenge code, short software id and register info.
        HttpHelper.deviceRegisterV6(bindInfo.getConfigurableDevice().getDeviceTempID(),
                challengeCode,
                deviceRegisterInfoV6.getChallengeCode2(),
                deviceRegisterInfoV6.getSwShortId(),
                deviceRegisterInfoV6.getDeviceRegisterInfo(),
                getRemainTime(), response ->
                        startConfig(deviceId, response, -1L, bindCallback),
                (e, s, throwable) -> onBindError("registerAndBind", deviceId, e, bindCallback));
    }


    /**
     * send register result ciphertext to device
     */
    public final void startConfig(String deviceId,
                             final ServiceDeviceRegisterResponseDto dto,
                             long delay,
                             IBindCallback<DeviceWrapper> bindCallback) {
        uSDKLogger.d("startConfig<%s> %s", deviceId, dto);
        if (delay > 0) {
            SystemClock.sleep(delay);
        }
        // As in fetchRegisterInfo, only a negative remaining time ends the retries.
        if (getRemainTime() < 0) {
            onBindError("configBleDeviceV6 timeout", deviceId, ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError(), bindCallback);
            return;
        }
        if (bluetoothOff) {
            return;
        }
        String traceId = getTraceId();
        String resultCiphertext = dto.getResultCiphertext();
        // The bind code from the register response is kept for doUserBind once the device is
        // configured.
        long bindCode = dto.getBindCode();
        gattClient.configDevice(deviceId, traceId, resultCiphertext, 5, new ICallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Bluetooth may have turned off while the write was in flight; in that case the
                // rest of the chain is skipped.
                if (bluetoothOff) {
                    return;
                }
                // Scan state is cleared before the cloud user bind, so it stays cleared even if
                // that bind fails.
                clearDeviceState();
                doUserBind(deviceId, bindCode, traceId, bindCallback);
            }

            @Override
            public void onFailure(uSDKError error) {
                // Any write failure resends the same ciphertext after one second, until the
                // timeout or a Bluetooth power-off.
                startConfig(deviceId, dto, POLL_INTERVAL_MS, bindCallback);
            }
        });
    }

    /**
     * user-binding by bindCode
     */
    public final void doUserBind(String deviceId, long bindCode, String traceId, IBindCallback<DeviceWrapper> bindCallback) {
        uSDKLogger.d("doUserBind bindCode<%s>", bindCode);
        // Unlike the earlier checks, a remaining time of exactly zero also fails here.
        long restTime = getRemainTime();
        if (restTime <= 0) {
            onBindError("doUserBind", deviceId, ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError(), bindCallback);
            return;
        }
        // The first argument is null, so the bind goes by bind code alone, with the remaining
        // milliseconds as its timeout.
        HttpHelper.userBindV6(null, bindCode, restTime,
                (bind) ->
                        disconnectAndBind(deviceId, bind.getDeviceId(),
                                bind.getTypeId(), bind.getPid(),
                                bind.getDf(), bind.getDeviceName(), bindCallback),
                (code, desc, error) -> onBindError("doUserBind", deviceId, code, bindCallback));
    }

    public final void disconnectAndBind(final String bleDeviceId,
                                   final String deviceId,
                                   final String icToken,
                                   final String pid,
                                   final String dataFormat,
                                   final String name,
                                   final IBindCallback<DeviceWrapper> bindCallback) {
        if (bluetoothOff) {
            return;
        }
        // Registry setup runs whether the disconnect succeeds or fails.
        disconnectGatt(bleDeviceId, new ICallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                bindWithDeviceInfo(bleDeviceId, deviceId, icToken, pid, dataFormat, name, bindCallback);
            }

            @Override
            public void onFailure(uSDKError error) {
                bindWithDeviceInfo(bleDeviceId, deviceId, icToken, pid, dataFormat, name, bindCallback);
            }
        });
    }

    public final void disconnectGatt(String bleDeviceId, ICallback<Void> callback) {
        uSDKLogger.d("disconnectGatt<%s>", bleDeviceId);
        gattClient.gattDisconnect(bleDeviceId, 15, callback);
    }

    public final void bindWithDeviceInfo(final String bleDeviceId, final String icToken, final String deviceId,
                                    final String pid, final String dataFormat, final String name,
                                    final IBindCallback<DeviceWrapper> bindCallback) {
        // Builds the device from the user-bind data, sets its name, pid and data format, and then
        // adds it to the registry as a BLE device.
        DeviceRegistry deviceRegistry = DeviceRegistry.getInstance();
        String tId = bindInfo.getConfigurableDevice().getDeviceTempID();
        com.galdarix.uhome.usdk.api.DeviceBaseInfo2 baseInfo2 = new com.galdarix.uhome.usdk.api.DeviceBaseInfo2(icToken, deviceId, bleDeviceId, tId);
        uSDKDevice device = deviceRegistry.createDevice(icToken, tId, "", deviceId);
        UHomeDeviceInfo uHomeDeviceInfo = device.getUHomeDeviceInfo();
        uHomeDeviceInfo.getDeviceInfo().setName(name);
        uHomeDeviceInfo.getDeviceInfo().setPid(pid);
        uHomeDeviceInfo.getDeviceInfo().getCloudInfo().setDataFormat(dataFormat);
        deviceRegistry.addDevice(device, baseInfo2, uSDKDeviceNetTypeConst.NET_BLE);
        // Success is reported only if a callback was given, but the listener is removed either
        // way.
        if (bindCallback != null) {
            DeviceWrapper wrapper = new DeviceWrapper();
            wrapper.setDevice(device);
            bindCallback.onSuccess(wrapper);
        }
        unregisterBtNotifier();
    }

    /**
     * Left empty; this task reports its errors through the four-argument onBindError instead.
     */
    @Override
    public void onBindError(uSDKError error) {

    }

    /**
     * Left empty, like prepareBind below; the whole bind runs from the chain started in startBind.
     */
    @Override
    public void onDeviceOnline() {
    }

    @Override
    public void prepareBind() {
    }
}
