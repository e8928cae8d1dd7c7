/*
 * Binds a BLE mesh device in several asynchronous stages. It checks preconditions, ensures the
 * mesh network is running and provisions the device through DeviceConfigManager. It then registers
 * the provisioned device locally, pushes the network key and reads firmware and hardware versions
 * over mesh. Finally it posts a signed HTTP bind to the cloud and waits for the device to show up.
 * The static bindStarted gate, timerArmed flag, timer and timeoutListener are shared by every
 * instance, so canBind lets one task claim the gate. onBindStatus, reached through onBindSuccess
 * or handleFailure, releases the gate and re-arms the shared five-second timer.
 */
package app.bind;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.BeanCopyUtil;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.common.util.TimeUtil;
import com.galdarix.library.common.util.Timer;
import com.galdarix.library.json.JSON;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.callback.ResponseCallControlV2;
import com.galdarix.library.sumhttp.request.DeviceCenterRequestFactoryV2;
import com.galdarix.library.sumhttp.response.CommonResponse;
import com.galdarix.uhome.control.base.entity.MeshNetInfo;
import com.galdarix.uhome.mesh.bridge.RtkCoreMeshWrapper;
import com.galdarix.uhome.mesh.http.DeviceBindParm;
import com.galdarix.uhome.mesh.http.DeviceOOBInfo;
import com.galdarix.uhome.mesh.http.Module;
import com.galdarix.uhome.mesh.http.SubNetInfo;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.DeviceRegistry;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.BindInfoBase;
import com.galdarix.uhome.usdk.api.DeviceBaseInfo2;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.exception.ApiException;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.bind.BLEMeshBindInfo;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.IBindCallback;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.scanner.ConfigType;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import app.alarm.AbsControlDevice;
import app.binding.CloudControlClient;
import app.binding.CloudControlService;
import app.cloud.ConnectState;
import app.localdevice.BleMeshDevice;
import app.mesh.MeshConfigVo;
import app.mesh.MeshNetInfoVo;
import app.mesh.callback.DeviceConfigManager;
import app.mesh.callback.MeshConfigResult;
import app.mesh.callback.StringProcessCallback;
import app.notify.DeviceSearchNotifier;
import app.ota.FOTAStatusVersionDto;
import app.report.DeviceFinder;
import app.scanner.ScanDispatcher;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Mesh设备绑定。
 */
public class BleMeshBindTask extends BaseBindTask {
    /**
     * Limit checked in retryFetch: the counter is pre-incremented and compared with >, so two
     * retries run and the third failure ends the bind, for three version queries in all.
     */
    public static final int MAX_RETRY_COUNT = 2;
    /**
     * Used both as the delay of the shared static timer, in seconds, and as the delay before
     * fetchDeviceInfo is run again after a cloud timeout.
     */
    public static final int CHECK_INTERVAL_SECONDS = 5;
    /**
     * Error codes from the HTTP bind that handleSpecialError passes straight to onBindResult as a
     * failure; any other HTTP error is retried after 500 ms until the task times out.
     */
    public static final List<Integer> retryableErrorCodes = Arrays.asList(
        220009, 301, 2000005, 20904
    );
    /**
     * Process-wide gate shared by every instance: true while some task holds the bind. canBind
     * sets it and onBindStatus clears it, both while synchronized on this same object.
     */
    public static final AtomicBoolean bindStarted = new AtomicBoolean(false);
    /**
     * Set by canBind on each call and cleared only when the shared timer fires in onTimerExpired.
     */
    public static final AtomicBoolean timerArmed = new AtomicBoolean(false);
    /**
     * Shared timer handle, written only inside the synchronized static methods, so restartTimer
     * and cancelTimer never leave two timers armed.
     */
    public static Timer timer;
    /**
     * Static, so only one listener is notified across all instances; it stays null until
     * setTimeoutListener is called.
     */
    public static TimeoutListener timeoutListener;
    public final BLEMeshBindInfo meshBindInfo;
    /**
     * Mesh device key from the provisioning result; it is sent in the HTTP bind body and in
     * queryBindResult.
     */
    public String meshDevKey;
    /**
     * OOB info from provisioning; buildBindParm reads its network id, so it must be set by
     * startConfig before doHttpBindDevice runs.
     */
    public DeviceOOBInfo oobInfo;
    /**
     * Caller's callback, stored by startBind; handleFailure and onBindSuccess report through it,
     * so both need startBind to have run first.
     */
    public IBindCallback<DeviceWrapper> bindCallback;
    public SubNetInfo subNetInfo;
    /**
     * Counts version-query failures for this task; it is never reset, so the retry limit covers
     * every fetchOtaInfo attempt of the task.
     */
    public int retryCount;

    public BleMeshBindTask(BLEMeshBindInfo bindInfo) {
        super(bindInfo);
        this.meshBindInfo = bindInfo;
        this.retryCount = 0;

        ConfigurableDevice cd = bindInfo.getConfigurableDevice();
        uSDKLogger.d("BLEMeshBindInfo device<%s> deviceTempId<%s> familyId<%s> start", cd.getDevId(), cd.getDeviceTempID(), bindInfo.getFamilyId());
    }

    /**
     * Cancels any pending timer first, so after a call there is exactly one armed timer, due
     * CHECK_INTERVAL_SECONDS from now.
     */
    public synchronized static void restartTimer() {
        cancelTimer();
        timer = TimeUtil.timer(CHECK_INTERVAL_SECONDS, TimeUnit.SECONDS, BleMeshBindTask::onTimerExpired);
    }

    /**
     * Clears timerArmed before notifying, so a listener that calls isTimerArmed sees false; it
     * holds the class monitor while the listener runs.
     */
    public synchronized static void onTimerExpired() {
        timerArmed.set(false);
        if (timeoutListener != null) {
            timeoutListener.timeout();
        }
    }

    /**
     * Nulls the handle after cancelling, so a second call does nothing.
     */
    public synchronized static void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static boolean isTimerArmed() {
        return timerArmed.get();
    }

    public static boolean isBindStarted() {
        return bindStarted.get();
    }

    @Override
    public void config(IBindCallback<DeviceWrapper> callback) {
        uSDKLogger.d(getLogPrefix() + "config device start!");
        uSDKDeviceManager.getSingleInstance().checkAndStartMeshNet(new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                startConfig(callback);
            }

            @Override
            public void onFailure(uSDKError error) {
                callback.onFailure(error);
            }
        }, (int) getRemainTime(TimeUnit.SECONDS));
    }

    @Override
    public uSDKError checkState() {
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.e("CFG&BD", "BD-INF", "Mesh bind: bindInfo is null");
            uSDKError result = ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError();
            result.setFailureReason("bluetooth not Enabled or not support ble");
            return result;
        }
        if (TextUtils.isEmpty(SDKRuntime.getInstance().getToken())) {
            return ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        }
        if (meshBindInfo == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "Mesh bind: bindInfo is null");
            uSDKError result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            result.setFailureReason("bindInfo=null");
            result.put("bindInfo=null");
            result.put("bindInfo", "");
            return result;
        }
        if (meshBindInfo.getConfigurableDevice() == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "Mesh bind: ConfigurableDevice is null!");
            uSDKError result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            result.setFailureReason("ConfigurableDevice is null!");
            result.put("ConfigurableDevice is null!");
            result.put("ConfigurableDevice", "");
            return result;
        }
        // The config type is a bit mask; the device qualifies only when the BLE_MESH bit is set,
        // whatever other bits are set.
        if ((ConfigType.BLE_MESH.getMask() & meshBindInfo.getConfigurableDevice().getConfigType()) == 0) {
            uSDKLogger.e("CFG&BD", "BD-INF", "Mesh bind: ConfigurableDevice is not PURE_BLE device!");
            uSDKError result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            result.setFailureReason("ConfigurableDevice is not BLE device!");
            result.put("ConfigurableDevice is not BLE device!");
            result.put("mConfigTypeCode", "" + meshBindInfo.getConfigurableDevice().getConfigType());
            return result;
        }

        if (meshBindInfo.getConfigurableDevice().isTriggerConfigurable()) {
            uSDKLogger.e("CFG&BD", "BD-INF", "Mesh bind:  ConfigurableDevice is in triggerConfigurable!");
            uSDKError result = ErrorConst.ERR_USDK_DEVICE_NEED_TRIGGER_CONFIG.toError();
            result.setFailureReason("ConfigurableDevice is in triggerConfigurable!");
            return result;
        }
        if (meshBindInfo.getTimeout() < 30 || meshBindInfo.getTimeout() > 180) {
            uSDKLogger.e("CFG&BD", "BD-INF", "Mesh bind: Illegal parameter timeout :" + meshBindInfo.getTimeout());
            uSDKError result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            result.setFailureReason("timeout=" + meshBindInfo.getTimeout());
            result.put("illegal parameter timeout :" + meshBindInfo.getTimeout());
            result.put("mTimeout", "" + meshBindInfo.getTimeout());
            return result;
        }

        return super.checkState();
    }

    /**
     * Releases any held mesh proxy, builds the provisioning parameters and starts native config.
     * If building the parameters throws IllegalArgumentException, the callback gets ERR_INTERNAL
     * and nothing is provisioned.
     */
    public final void startConfig(IBindCallback<DeviceWrapper> callback) {
        cancelProxy();
        MeshConfigVo param;

        try {
            param = buildConfigParam();
        } catch (IllegalArgumentException e) {
            callback.onFailure(ErrorConst.ERR_INTERNAL.toError());
            uSDKLogger.d(getLogPrefix() + "assembleConfigParam error " + e);
            return;
        }

        // The remaining time is taken in milliseconds and divided by 1000, then truncated by the
        // int cast, so 59,900 ms left gives a 59-second limit.
        DeviceConfigManager.getInstance().startNativeConfig(param, null, CloudControlClient.getInstance(),
            (int) (getRemainTime() * 1.0 / 1000), new StringProcessCallback<Integer, MeshConfigResult>() {

                @Override
                public void onProcess(Integer stage) {
                    // mapProgress returns null for any stage other than 1 or 2, and those stages
                    // post no progress.
                    BindProgress progress = mapProgress(stage);
                    if (progress != null) {
                        postProgress(callback, progress);
                    }
                }

                @Override
                public String getKey() {
                    // The key handed to the config manager is the current cloud connection state's
                    // enum name.
                    return CloudControlService.getInstance().getCloudState().name();
                }

                @Override
                public void onFailure(uSDKError error) {
                    // Only a provisioning failure also rejects the pending provisioning in the
                    // mesh stack before the error is forwarded.
                    if (error.sameAs(ErrorConst.ERR_USDK_MESH_DEVICE_PROVISION_FAIL)) {
                        RtkCoreMeshWrapper.getInstance().meshProvReject();
                    }
                    callback.onFailure(error);
                }

                @Override
                public void onSuccess(MeshConfigResult result) {
                    uSDKLogger.d(getLogPrefix() + "config success with info:" + result);
                    // Both values are stored on the task because later stages read them from the
                    // fields: buildBindParm uses meshDevKey and oobInfo.
                    meshDevKey = result.getMeshKey();
                    oobInfo = result.getOob();

                    DeviceWrapper device = createBindDevice(result);

                    // The key is pushed after the device is registered, because addDeviceKey looks
                    // up the device's mesh-side control object.
                    addDeviceKey(device, result.getOob(), callback);

                }
            });
    }

    /**
     * Only the caller that flips bindStarted from false to true gets true and starts the task
     * timer. This uses the same monitor as onBindStatus, so claiming and releasing the gate cannot
     * interleave.
     */
    @Override
    public boolean canBind() {
        // Holds the AtomicBoolean's monitor so the claim cannot interleave with the release in
        // onBindStatus.
        synchronized (bindStarted) {
            boolean result = bindStarted.compareAndSet(false, true);
            if (result) {
                // The task timer starts only for the winning caller, using the bind info's
                // timeout, which checkState keeps between 30 and 180.
                startTimer(meshBindInfo.getTimeout());
            }
            // This runs for every caller, winner or not, so a rejected call still marks the shared
            // timer as armed.
            timerArmed.compareAndSet(false, true);
            return result;
        }
    }

    /**
     * 匹配配网参数
     *
     * @return 匹配好的配网参数
     */
    public final MeshConfigVo buildConfigParam() {
        // Sets the task's device ids from the scanned device before anything else reads getDevId
        // or getUplusId, and then queries the bind timestamp with them.
        ConfigurableDevice cd = meshBindInfo.getConfigurableDevice();
        this.setDeviceIds(cd.getDevId(), cd.getDeviceTempID(), cd.getUplusId());
        this.queryBindTimestamp(this.getDevId(), cd.getDeviceTempID());

        MeshConfigVo param = new MeshConfigVo();
        param.setUuid(cd.getDevUuid());
        param.setLongProductCode(cd.getProductCode());
        param.setTypeId(cd.getUplusId());
        param.setBleDevId(cd.getBleDevId());
        // Each provisioned device is given one mesh element.
        param.setElementNum(1);
        // The mesh name sent to provisioning is the gateway device id from the bind info.
        param.setMeshName(meshBindInfo.getGatewayDeviceId());
        param.setFamilyId(meshBindInfo.getFamilyId());
        param.setNetInfo(buildMeshNetInfo());
        return param;
    }

    public final void cancelProxy() {
        // A missing mesh handler means there is no proxy to release, so provisioning goes ahead
        // without one.
        BindInfoBase proxyService = uSDKDeviceManager.getSingleInstance().getMeshHandler();
        if (proxyService == null) {
            return;
        }
        uSDKLogger.d(getLogPrefix() + "cancelProxy");
        proxyService.releaseMeshProxy();
    }

    @Override
    public void timeout() {
        RtkCoreMeshWrapper.getInstance().meshProvReject();
        this.failWith(ErrorConst.ERR_USDK_TIMEOUT);
    }

    @Override
    public void prepareBind() {
        // no-op
    }

    /**
     * Fails with ERR_USDK_CLOUD_OFFLINE unless the cloud is connected. Otherwise it binds through
     * the cloud service with the device id, type id and mesh key, and sends both outcomes to
     * onBindResult.
     */
    public final void queryBindResult() {
        if (CloudControlService.getInstance().getCloudState() != ConnectState.CONNECTED) {
            this.failWith(ErrorConst.ERR_USDK_CLOUD_OFFLINE);
            return;
        }

        CloudControlService.getInstance()
            .bindDevice(this.getDevId(), this.getUplusId(), 0L, 0, 15, "", meshDevKey, new ICallback<String>() {
                @Override
                public void onSuccess(String data) {
                    onBindResult(ErrorConst.RET_USDK_OK.toError());
                }

                @Override
                public void onFailure(uSDKError error) {
                    onBindResult(error);
                }
            });
    }

    /**
     * Succeeds at once if the device manager already knows the device id on any net type.
     * Otherwise it waits through DeviceFinder for the rest of the task time, in milliseconds.
     */
    public final void findBindDevice() {
        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(getDevId());
        if (device != null) {
            DeviceWrapper result = new DeviceWrapper();
            result.setDevice(device);
            this.onBindSuccess(result);
        } else {
            uSDKLogger.d("findBindDevice<%s> didn't found uSdkDevice, wait cloud add new device", getDevId());
            DeviceFinder.getInstance().waitForBindDevice(this.getDevId(), this.getDeviceTmpId(),
                this.getRemainTime(TimeUnit.MILLISECONDS), true, 0L, 0, this.getSRNode(), new ICallback<DeviceWrapper>() {
                    @Override
                    public void onSuccess(DeviceWrapper data) {
                        uSDKLogger.d(getLogPrefix() + "find remote device: %s", data);
                        // Results that arrive after the task has timed out are dropped, because
                        // the timeout path has already reported a failure and released the gate.
                        if (isTimeout()) {
                            uSDKLogger.w(getLogPrefix() + "bind stage find remote device success already timeout!");
                            return;
                        }
                        onBindSuccess(data);
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        uSDKLogger.d(getLogPrefix() + "find remote device error %s", error);
                        if (isTimeout()) {
                            uSDKLogger.w(getLogPrefix() + "bind stage find device fail already timeout!");
                            return;
                        }
                        BleMeshBindTask.this.handleFailure(error);
                    }

                });
        }
    }

    /**
     * Unlike findBindDevice, an existing device is accepted only if it already has the remote net
     * type; without it the task waits through DeviceFinder as well.
     */
    public final void findBoundDevice() {
        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(getDevId());
        if (device != null && device.isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE)) {
            DeviceWrapper result = new DeviceWrapper();
            result.setDevice(device);
            this.onBindSuccess(result);
        } else {
            DeviceFinder.getInstance().waitForBindDevice(this.getDevId(), this.getDeviceTmpId(),
                this.getRemainTime(TimeUnit.MILLISECONDS), true, 0L, 0, this.getSRNode(), new ICallback<DeviceWrapper>() {

                    @Override
                    public void onSuccess(DeviceWrapper data) {
                        uSDKLogger.d(getLogPrefix() + "find remote device: %s", data);
                        if (isTimeout()) {
                            uSDKLogger.w(getLogPrefix() + "bind stage find remote device success already timeout!");
                            return;
                        }
                        onBindSuccess(data);
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        uSDKLogger.d(getLogPrefix() + "find remote device error %s", error);
                        if (isTimeout()) {
                            uSDKLogger.w(getLogPrefix() + "bind stage find device fail already timeout!");
                            return;
                        }
                        BleMeshBindTask.this.handleFailure(error);
                    }

                });
        }
    }

    public final String getMeshBleDevId() {
        // Returns an empty string when there is no configurable device, so the log prefix can
        // still be built.
        return meshBindInfo.getConfigurableDevice() != null ? meshBindInfo.getConfigurableDevice().getBleDevId() : "";
    }

    public final String getLogPrefix() {
        return "Mesh bind<" + getMeshBleDevId() + ">: ";
    }

    public final MeshNetInfoVo buildMeshNetInfo() {
        // Copies the SDK's current mesh network info into a new value object by matching
        // properties, which leaves the manager's instance untouched.
        MeshNetInfo selfMeshNetInfo = uSDKDeviceManager.getSingleInstance().getMeshNetInfo();
        MeshNetInfoVo netInfo = new MeshNetInfoVo();
        BeanCopyUtil.copyProperties(selfMeshNetInfo, netInfo);
        return netInfo;
    }

    public final void fetchDeviceInfo() {
        // The error callback is onReceiveError, which schedules this method again after a cloud
        // timeout, so it repeats until another error or the task timeout.
        CloudControlService.getInstance().getDeviceInfo(getDevId(), this::onReceiveError);
    }

    /**
     * Releases the gate, cancels the task and closes GATT through onBindStatus before reporting,
     * so the caller sees the failure only after cleanup. A null bindCallback here, before
     * startBind, would throw.
     */
    public final void handleFailure(uSDKError error) {
        onBindStatus(error.getCode());
        uSDKLogger.d("bind device<%s> onFailure: %s!", this.getDevId(), error);
        bindCallback.onFailure(error);
    }

    public final void onBindSuccess(DeviceWrapper data) {
        // Status 0 marks success, so onBindStatus also removes the device from scan results before
        // the callback fires.
        onBindStatus(0);
        uSDKLogger.d("bind device<%s> success!", this.getDevId());
        bindCallback.onSuccess(data);

        String deviceTmpId = this.getDeviceTmpId();
        String devId = this.getDevId();
        // After success, the BLE device id is stored on the device-info entry for the temporary id
        // and device id, and the entry is created if missing.
        UHomeDeviceManager.getInstance().newIfAbsent(deviceTmpId, devId)
            .getDeviceInfo().getBleMeshInfo().setBleDevId(getMeshBleDevId());
    }

    public final void failWith(ErrorConst error) {
        this.handleFailure(error.toError());
    }

    /**
     * Publishes a bound-delete for the temporary id and sends a search notification with code 7
     * for it.
     */
    public final void saveBleDevice(String deviceTmpId) {
        ScanDispatcher.publishBoundDelete(deviceTmpId);
        DeviceSearchNotifier.getInstance().notifyDeviceCode(deviceTmpId, 7);
    }

    @Override
    public void startBind(IBindCallback<DeviceWrapper> bindCallback) {
        this.bindCallback = bindCallback;

        cancelTimer();
        this.config(new BindCallbackAdapter<DeviceWrapper>() {
            @Override
            public void onSuccess(DeviceWrapper info) {
                uSDKLogger.d(getLogPrefix() + "config device<%s> success", info.getDevice().getDeviceId());
                // The config-stage success carries on into the cloud bind stage, using the
                // caller's own callback for progress and failures.
                bindWithCallback(info, bindCallback);
            }

            @Override
            public void onFailure(uSDKError error) {
                // Config failure goes through handleFailure, which releases the gate, closes GATT
                // and cancels this task before reporting.
                uSDKLogger.w(getLogPrefix() + "config device fail!");
                BleMeshBindTask.this.handleFailure(error);
            }

            @Override
            public void notifyProgress(BindProgress progress, String devId, String typeId) {
                uSDKLogger.d("bindBLEMeshDevice device<%s> notifyProgress: %s", devId, progress);
                // Progress is forwarded only when a caller callback exists; otherwise it is just
                // logged.
                if (bindCallback != null) {
                    bindCallback.notifyProgress(progress, devId, typeId);
                } else {
                    uSDKLogger.d("callback is null");
                }
            }
        });
    }

    @Override
    public void onBindStatus(int code) {
        AtomicBoolean lock = bindStarted;
        synchronized (lock) {
            lock.set(false);
            this.cancel();
        }
        String deviceTmpId = this.getDeviceTmpId();
        if (code == 0) {
            // Only a successful bind with a non-blank temporary id clears the device from scan
            // results.
            if (StringUtil.isNotBlank(deviceTmpId)) {
                this.saveBleDevice(deviceTmpId);
            }
        }
        String bleDevId = meshBindInfo.getConfigurableDevice().getBleDevId();
        // The GATT connection is closed only when a BLE device id is known; otherwise the code and
        // id are just logged.
        if (StringUtil.isNotBlank(bleDevId)) {
            uSDKLogger.w("endBind disconnectAndCloseGatt bleDevId:  %s", bleDevId);
            RtkCoreMeshWrapper.getInstance().disconnectAndCloseGatt(bleDevId);
        } else {
            uSDKLogger.w("endBind errNo: %d, bleDevId:  %s", code, bleDevId);
        }
        // Restarting the five-second timer after each bind means timeoutListener is told five
        // seconds after the last bind ended, unless the timer is cancelled or restarted first.
        restartTimer();
    }

    @Override
    public void postProgress(IBindResultCallback<DeviceWrapper> callback, BindProgress progress) {
        // Progress always carries this task's device id and type id, whatever the stage reports.
        callback.notifyProgress(progress, this.getDevId(), this.getUplusId());
    }

    @Override
    public void onBindError(uSDKError error) {
        // no-op
    }

    @Override
    public void failBind(ICallback<DeviceWrapper> callback, uSDKError error) {
        if (callback == null) {
            uSDKLogger.w(getLogPrefix() + "BindDevice error = %s, but callback is null", error);
            return;
        }
        callback.onFailure(error);
    }

    @Override
    public void onDeviceOnline() {
        // no-op
    }

    public final void onReceiveError(ErrorConst error) {
        // Once the task has timed out, errors are only logged. Before that, only ERR_USDK_TIMEOUT
        // schedules another device-info fetch after CHECK_INTERVAL_SECONDS; other errors end the
        // polling.
        if (isTimeout()) {
            uSDKLogger.w(getLogPrefix() + "bind stage receive device info already timeout!");
        } else {
            uSDKLogger.d(getLogPrefix() + "bind stage receive device info error: %s", error);
            if (error == ErrorConst.ERR_USDK_TIMEOUT) {
                uSDKAsyncTask.execute(this::fetchDeviceInfo, CHECK_INTERVAL_SECONDS);
            }
        }
    }

    public final void onBindResult(uSDKError error) {
        // Responses after the task timeout are ignored, because the timeout path has already ended
        // the bind.
        if (isTimeout()) {
            uSDKLogger.w(getLogPrefix() + "bind stage receive bind resp already timeout!");
            return;
        }

        // On success the device lookup and the device-info fetch start side by side; any other
        // error ends the bind through handleFailure.
        if (error.sameAs(ErrorConst.RET_USDK_OK)) {
            this.findBindDevice();
            this.fetchDeviceInfo();
        } else {
            this.handleFailure(error);
        }
    }

    /**
     * Creates an SDK device from the task's ids, registers it with a mesh-net key so
     * getDeviceByNetType(NET_MESH) can later find it, and records the element address and network
     * id from the provisioning result.
     */
    public final DeviceWrapper createBindDevice(MeshConfigResult result) {
        DeviceRegistry reg = DeviceRegistry.getInstance();
        ConfigurableDevice cd = meshBindInfo.getConfigurableDevice();

        String deviceTmpId = cd.getDeviceTempID();
        String devId = this.getDevId();
        String typeId = this.getUplusId();
        String bleDevId = cd.getBleDevId();

        uSDKDevice device = reg.createDevice(devId, deviceTmpId, "", typeId);
        DeviceBaseInfo2 keyInfo = this.createDeviceKey(devId, deviceTmpId, typeId, bleDevId);
        reg.addDevice(device, keyInfo, uSDKDeviceNetTypeConst.NET_MESH);
        DeviceWrapper bindDevice = new DeviceWrapper();
        bindDevice.setDevice(device);

        recordElementAddr(device, result);
        return bindDevice;
    }

    /**
     * Polls every 200 ms until the registered device exposes its mesh control object, and reports
     * ERR_USDK_TIMEOUT once the task has timed out. It then pushes the network key; a missing key
     * or a failed send still counts as success.
     */
    public final void addDeviceKey(DeviceWrapper device, DeviceOOBInfo oobInfo, IBindCallback<DeviceWrapper> callback) {
        AbsControlDevice meshDevice = device.getDevice().getDeviceByNetType(uSDKDeviceNetTypeConst.NET_MESH);
        if (meshDevice == null) {
            uSDKLogger.d(getLogPrefix() + "addDeviceKey but meshDevice is null");
            if (isTimeout()) {
                callback.onFailure(ErrorConst.ERR_USDK_TIMEOUT.toError());
            } else {
                uSDKAsyncTask.execute(() -> addDeviceKey(device, oobInfo, callback), 200, TimeUnit.MILLISECONDS);
            }
            return;
        }

        DeviceOOBInfo.NetInfo netInfo = oobInfo.getNetInfo();
        // With no network info or an empty net key there is nothing to send, so binding goes on at
        // once.
        if (netInfo == null || TextUtils.isEmpty(netInfo.getNetKey())) {
            uSDKLogger.d(getLogPrefix() + "addDeviceKey but netInfo is null");
            callback.onSuccess(device);
            return;
        }

        ((BleMeshDevice) meshDevice).sendMeshData(netInfo.getNetKey(), netInfo.getNetKeyIndex(), new ICallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                uSDKLogger.d(getLogPrefix() + "addDeviceKey success");
                callback.onSuccess(device);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d(getLogPrefix() + "addDeviceKey failure");
                // 失败也继续绑定流程
                callback.onSuccess(device);
            }
        });
    }

    public final DeviceBaseInfo2 createDeviceKey(String devId, String deviceTmpId, String typeId, String bleDevId) {
        // The constructor takes the ids in a different order from this method's parameters: device
        // id, type id, BLE id, then temporary id.
        return new DeviceBaseInfo2(devId, typeId, bleDevId, deviceTmpId);
    }

    /**
     * Maps provisioning stage 1 to CONNECT_DEVICE and 2 to SEND_CONFIG_INFO; any other stage gives
     * null, and onProcess then skips it.
     */
    public final BindProgress mapProgress(Integer integer) {
        if (integer == 1) {
            return BindProgress.CONNECT_DEVICE;
        } else if (integer == 2) {
            return BindProgress.SEND_CONFIG_INFO;
        }
        return null;
    }

    @Override
    public void bindWithCallback(DeviceWrapper device, ICallback<DeviceWrapper> callback) {
        if (isTimeout()) {
            uSDKLogger.w(getLogPrefix() + "bind stage already timeout!");
            return;
        }
        postProgress((IBindCallback<DeviceWrapper>) callback, BindProgress.BIND_DEVICE);
        fetchOtaInfo(device, callback);
    }

    /**
     * Reads firmware and hardware info over mesh and, on success, starts the HTTP bind. Errors
     * here go straight to the callback rather than through handleFailure.
     */
    public final void fetchOtaInfo(DeviceWrapper device, ICallback<DeviceWrapper> callback) {
        if (device != null && device.getDevice() != null) {
            AbsControlDevice localDevice = device.getDevice().getDeviceByNetType(uSDKDeviceNetTypeConst.NET_MESH);
            if (localDevice == null) {
                uSDKLogger.d(getLogPrefix() + "otaInfoGet but mesh device is null");
                callback.onFailure(ErrorConst.ERR_INTERNAL.toError());
                return;
            }
            ((BleMeshDevice) localDevice).queryWhlVersion(new ICallback<FOTAStatusVersionDto>() {
                @Override
                public void onSuccess(FOTAStatusVersionDto info) {
                    // A successful query with no data counts as a failure and takes the retry
                    // path.
                    if (info == null) {
                        retryFetch(ErrorConst.ERR_INTERNAL.toError());
                        return;
                    }
                    uSDKLogger.d(getLogPrefix() + "otaInfoGet success:" + info);
                    doHttpBindDevice(info);
                }

                @Override
                public void onFailure(uSDKError error) {
                    uSDKLogger.d(getLogPrefix() + "otaInfoGet return error:" + error);
                    retryFetch(error);
                }

                public final void retryFetch(uSDKError error) {
                    // Example: with retryCount at 0, the first failure makes it 1 and retries, and
                    // the second makes it 2 and retries. The third makes it 3, which is above 2,
                    // so the callback gets the error.
                    if (++retryCount > MAX_RETRY_COUNT) {
                        uSDKLogger.d(getLogPrefix() + "otaInfoGet retry but fail so bind");
                        callback.onFailure(error);
                    } else if (isTimeout()) {
                        callback.onFailure(error);
                    } else {
                        uSDKAsyncTask.execute(() -> fetchOtaInfo(device, callback), 500, TimeUnit.MILLISECONDS);
                    }
                }
            });
        } else {
            uSDKLogger.d(getLogPrefix() + "otaInfoGet but deviceWrapper is null");
            callback.onFailure(ErrorConst.ERR_INTERNAL.toError());
        }
    }

    /**
     * Rebuilds the bind parameters from the version info on each attempt and posts them. Success
     * goes to onBindResult, and each failure goes through handleSpecialError, the timeout check or
     * a 500 ms retry, in that order.
     */
    public final void doHttpBindDevice(FOTAStatusVersionDto healthInfo) {
        uSDKLogger.d(getLogPrefix() + "doHttpBindDevice start info：%s", healthInfo);
        DeviceBindParm bindParm = buildBindParm(healthInfo);
        httpDeviceBind(null, bindParm, new IResponseCallback<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse result) {
                uSDKLogger.d(getLogPrefix() + "doHttpBindDevice success " + result);
                onBindResult(ErrorConst.RET_USDK_OK.toError());
            }

            @Override
            public void onError(Exception e) {
                uSDKLogger.d(getLogPrefix() + "doHttpBindDevice error " + e.getMessage());
                if (handleSpecialError(e)) {
                    return;
                }
                if (isTimeout()) {
                    // After the task timeout, a cloud common error is passed to onBindResult,
                    // which drops it as already timed out.
                    onBindResult(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError());
                    return;
                }

                retryBind();
            }

            public final void retryBind() {
                uSDKAsyncTask.execute(() -> doHttpBindDevice(healthInfo), 500, TimeUnit.MILLISECONDS);
            }

        });
    }

    public final boolean handleSpecialError(Exception e) {
        // Only an ApiException carries an SDK error code; any other exception returns false, so
        // the caller retries.
        if (e instanceof ApiException) {
            uSDKError error = ((ApiException) e).getError();
            uSDKLogger.d(getLogPrefix() + "doHttpBindDevice special error " + error.getCode());
            if (retryableErrorCodes.contains(error.getCode())) {
                onBindResult(error);
                return true;
            }
        }

        return false;
    }

    /**
     * Gathers the mesh key, the network id from the OOB info, the firmware version and upgrade
     * flag, channel 4 and one module entry holding the BLE module's software and hardware info.
     * oobInfo must already hold network info, or reading the network id throws.
     */
    public final DeviceBindParm buildBindParm(FOTAStatusVersionDto healthInfo) {
        DeviceBindParm param = new DeviceBindParm();
        param.setDeviceId(this.getDevId());
        param.setMeshDevKey(meshDevKey);
        param.setTypeId(this.getUplusId());
        param.setGatewayDeviceId(meshBindInfo.getGatewayDeviceId());
        param.setFamilyId(meshBindInfo.getFamilyId());
        // The numeric network id is turned into a string by adding an empty string.
        param.setMeshNetId(oobInfo.getNetInfo().getNetId() + "");
        param.setUpVers(healthInfo.getFwVersion());
        param.setUpgrade(healthInfo.getUpgrade());
        param.setChannel(4);
        if (meshBindInfo.getConfigurableDevice() != null) {
            param.setProductCode(meshBindInfo.getConfigurableDevice().getProductCode());
        }

        Module module = new Module();
        // The module id is the mesh BLE device id after NetUtil.correctBSSID; an empty id is
        // passed as it is when there is no configurable device.
        module.setId(NetUtil.correctBSSID(getMeshBleDevId()));
        uSDKLogger.d("getDeviceBindParm: module.id: " + module.getId());
        module.setType("blemeshmodule");
        Map<String, String> info = new HashMap<>();
        info.put("softwareType", healthInfo.getSwType());
        info.put("softwareVers", healthInfo.getSwVersion());
        info.put("hardwareType", healthInfo.getHwType());
        info.put("hardwareVers", healthInfo.getHwVersion());
        // The module is always reported as not supporting upgrade.
        info.put("supportUpgrade", "0");
        module.setInfos(info);
        param.setModules(Collections.singletonList(module));

        return param;
    }

    public final void recordElementAddr(uSDKDevice device, MeshConfigResult result) {
        // Each missing input is logged and ends the method, so the device keeps no mesh address
        // and no network id.
        if (device == null || result == null) {
            uSDKLogger.d(getLogPrefix() + "recordElementAddr param error");
            return;
        }
        UHomeDeviceInfo uHomeDeviceInfo = device.getUHomeDeviceInfo();
        if (uHomeDeviceInfo == null) {
            uSDKLogger.d(getLogPrefix() + "recordElementAddr param error uHomeDeviceInfo is null");
            return;
        }
        if (result.getOob() == null) {
            uSDKLogger.d(getLogPrefix() + "recordElementAddr param error oobInfo is null");
            return;
        }
        uHomeDeviceInfo.getDeviceInfo().getBleMeshInfo().setElementAddr(result.getOob().getAddr());
        // Assumes the OOB info carries network info; only the OOB object itself is checked for
        // null.
        uHomeDeviceInfo.getDeviceInfo().getBleMeshInfo().setNetId(result.getOob().getNetInfo().getNetId());
    }

    /**
     * Builds a JSON body from the parameters, signs it through the cloud service with a timestamp
     * and the request path, and posts it with a 15-second timeout off the main thread. The
     * familyId in the body comes from the device manager, not from the parameters.
     */
    public void httpDeviceBind(TraceNode node, DeviceBindParm parm, IResponseCallback<CommonResponse> callback) {
        String familyId = uSDKDeviceManager.getSingleInstance().getFamilyId();
        uSDKLogger.d("httpDeviceBind<%s> start, familyId: %s", parm.getDeviceId(), familyId);
        String url = "https://" + SDKRuntime.getInstance().getUwsDomain() + "/dcs/device-mesh/bind";
        Map<String, Object> body = new HashMap<>();
        body.put("deviceId", parm.getDeviceId());
        body.put("meshDevKey", parm.getMeshDevKey());
        body.put("typeId", parm.getTypeId());
        body.put("meshNetId", parm.getMeshNetId());
        body.put("gatewayDeviceId", parm.getGatewayDeviceId());
        body.put("familyId", familyId);
        body.put("upVers", parm.getUpVers());
        body.put("upgrade", parm.getUpgrade());
        body.put("modules", parm.getModules());
        body.put("productCode", parm.getProductCode());
        body.put("channel", parm.getChannel());
        String bodyJson = JSON.toJSONString(body);
        // The same timestamp goes into the signature and into the header, so both must come from
        // this single value.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = CloudControlService.getInstance().buildAuthToken(timestamp, bodyJson, "/dcs/device-mesh/bind");
        new DeviceCenterRequestFactoryV2.Builder()
            .requestType(2)
            .setUrl(url)
            .setAppId(SDKRuntime.getInstance().getAppId())
            .setHeader("sdkType", "uSDK_Android")
            .setHeader("sdkVer", VersionManager.getInstance().getSDKVersion())
            .setHeader("timestamp", timestamp)
            .setHeader("sign", sign)
            .setBody(bodyJson)
            .setCallback(new ResponseCallControlV2<>(callback))
            .setTimeout(15)
            .isMainThread(false)
            .httpDnsEnable(true)
            .build()
            .execute();
    }

    /**
     * Replaces any earlier listener for every instance; onTimerExpired reads it under the class
     * monitor, but this setter does not take that monitor.
     */
    public static void setTimeoutListener(TimeoutListener listener) {
        BleMeshBindTask.timeoutListener = listener;
    }

    public static void clearTimeoutListener() {
        BleMeshBindTask.timeoutListener = null;
    }

    /**
     * Notified when the shared five-second timer fires, which happens CHECK_INTERVAL_SECONDS after
     * the last restartTimer call.
     */
    public interface TimeoutListener {
        void timeout();
    }

}
