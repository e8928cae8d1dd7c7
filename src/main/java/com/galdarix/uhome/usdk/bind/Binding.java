/*
 * Routes each kind of device bind request (BLE, mesh, pure BLE, slave, one-key-connect, soft AP,
 * smart link, QR code, direct link, cellular and batch) to a dedicated binder or manager. Most
 * bind methods follow the same steps. They build a binder from the bind info and create a
 * DeviceRegister from that info's timeout. They then start bindDevice with a callback that
 * forwards progress, sends a successful device through register.dispatchRegistered, and forwards
 * failures. Many methods first set a bind type on the RetryBindDeviceHandler singleton and record
 * the failure error there, which is the state retryBindDevice later works from. The class keeps no
 * fields; per-call state lives in the locals captured by its anonymous callbacks or in outside
 * singletons.
 */
package com.galdarix.uhome.usdk.bind;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.sumhttp.api.StrategyHelper;
import com.galdarix.library.sumhttp.bean.TransDeviceModelInfo;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.uhome.config.entity.ConfigRouterInfo;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceCancelQrAuthBindHelper;
import com.galdarix.uhome.trace.api.TraceGetQrAuthTypeHelper;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKState;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;
import com.galdarix.uhome.usdk.bind.entity.BindProgressInfo;
import com.galdarix.uhome.usdk.bind.entity.QRAuthCodeInfo;
import com.galdarix.uhome.usdk.scanner.ConfigStatus;
import com.galdarix.uhome.usdk.scanner.ConfigType;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import com.galdarix.uhome.usdk.scanner.DeviceModelInfo;
import com.galdarix.uhome.usdk.scanner.DeviceScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.bind.BaseDeviceBinder;
import app.bind.BindCallbackAdapter;
import app.bind.BleBindHandler;
import app.bind.BleBindTask;
import app.bind.BleMeshBindTask;
import app.bind.BleWifiBindTask;
import app.bind.BleWithoutWifiBindTask;
import app.bind.CameraQRCodeBinder2;
import app.bind.CertBleBind;
import app.bind.DeviceBindingManager;
import app.bind.GattBleBind;
import app.bind.ManualConfirmBindOperation;
import app.bind.MeshBatchBinder;
import app.bind.OneKeyConnectBind;
import app.bind.PureBleBind;
import app.bind.QRCodeBindImpl;
import app.bind.QRCodeLoginBindImpl;
import app.bind.SmartLinkBinder;
import app.bind.VerificationCodeBindOperation;
import app.bind.WithoutVerificationBindOperation;
import app.qualetix.BatchBinderHolder;
import app.scanner.ScanDispatcher;
import app.notify.DeviceSearchNotifier;
import app.mesh.callback.DeviceConfigManager;
import register.DeviceRegister;
import register.DeviceUnregister;

public class Binding {
    /**
     * Holder-class singleton: INSTANCE is built when InstanceHolder is first loaded, and JVM class
     * initialisation makes that creation happen once even under concurrent first calls. The class
     * is public, so INSTANCE can also be reached directly.
     */
    public static class InstanceHolder{
        public static final Binding INSTANCE = new Binding();
        public static Binding getInstance(){
            return INSTANCE;
        }
    }

    /**
     * Every call returns the same holder instance, which is the only Binding the private
     * constructor allows.
     */
    public static Binding getSingleInstance(){
        return InstanceHolder.getInstance();
    }


    private Binding(){
    }

    /**
     * Static bridge that runs a smart link bind on a given instance; bindDeviceBySmartLinkAuto
     * uses it with Binding.this as its fallback when the soft AP switch fails.
     */
    public static void bindSmartLinkFromInstance(Binding binding, SmartLinkBindInfo smartlinkInfo, IBindResultCallback<uSDKDevice> callback) {
        binding.bindSmartLinkDevice(smartlinkInfo, callback);
    }

    /**
     * @Description bind bluetooth device with mesh protocol
     * @param bleBindInfo mesh bind info
     * @param callback callback
     */
    public void bindBLEMeshDevice(BLEMeshBindInfo bleBindInfo, IBindResultCallback<uSDKDevice> callback) {
        // Mesh bind: progress and failure go straight to the proxy, while success is delayed until
        // the register has handled the device.
        BleMeshBindTask bindTask = new BleMeshBindTask(bleBindInfo);

        // Every event of this bind goes to this proxy built by CallbackCaller, never to callback
        // directly.
        IBindResultCallback proxyCallback = (IBindResultCallback)CallbackCaller.makeProxyCallback(callback, IBindResultCallback.class);

        // The register is created before binding starts, taking its timeout from bleBindInfo, so
        // the wait for registration is set up before any success can arrive.
        DeviceRegister register = DeviceRegister.fromCheckTimeout(bleBindInfo);

        bindTask.bindDevice(new BindCallbackAdapter<DeviceWrapper>() {
            @Override
            public void notifyProgress(BindProgress progress, String pid, String did) {
                proxyCallback.notifyProgress(progress, pid, did);
            }

            @Override
            public void onSuccess(DeviceWrapper device) {
                // The caller's onSuccess is not called here; dispatchRegistered gets the raw
                // device and the proxy and reports the outcome of registration.
                register.dispatchRegistered(device.getDevice(), proxyCallback);
            }

            @Override
            public void onFailure(uSDKError error) {
                proxyCallback.onFailure(error);
            }
        });
    }

    /**
     * @Description bind several bluetooth mesh devices
     * @param bindInfo batch bind info
     * @param callback callback
     */
    public void bindBLEMeshDevices(BLEMeshBatchBindInfo bindInfo, IBindBLEMeshDevicesCallback callback) {
        // The whole batch flow, including every per-device report, belongs to the MeshBatchBinder
        // singleton; only the callback wrapping happens here.
        IBindBLEMeshDevicesCallback proxyCallback = (IBindBLEMeshDevicesCallback) CallbackCaller.makeProxyCallback(callback, IBindBLEMeshDevicesCallback.class);
        MeshBatchBinder.getInstance().bindMeshDevices(bindInfo, proxyCallback);
    }

    /**
     * Reached from bindDeviceByBLE when the configurable device has protocol version 5. It looks
     * up any uSDKDevice already known under the same devId; that lookup may return null.
     */
    public final void bindBLEDeviceWithConfigurable(ConfigurableDevice configurableDevice, final BLEBindInfo bleBindInfo, final IBindResultCallback<uSDKDevice> callback) {
        final uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(configurableDevice.getDevId());

        // Quick connect care is acquired only when the scanned device is CONFIG_ABLE and
        // CONTROLLABLE_AND_AUTHORIZED and a known uSDKDevice exists for it.
        if ((configurableDevice.getConfigStatus() == ConfigStatus.CONFIG_ABLE) && (DeviceControlState.CONTROLLABLE_AND_AUTHORIZED == configurableDevice.getControlState())) {
            if (device != null) {
                device.acquireQuickConnectCare();
            }
        }

        final DeviceRegister deviceRegister = DeviceRegister.fromCheckTimeout(bleBindInfo);

        final IBindResultCallback proxyCallback = (IBindResultCallback) CallbackCaller.makeProxyCallback(callback, IBindResultCallback.class);

        BleWifiBindTask task = new BleWifiBindTask(bleBindInfo);

        task.bindDevice(new BindCallbackAdapter<DeviceWrapper>() {
            @Override
            public void notifyProgress(BindProgress progress, String pid, String did) {
                proxyCallback.notifyProgress(progress, pid, did);
            }

            @Override
            public void onSuccess(DeviceWrapper wrapper) {
                // On success the care is released, whenever a device was found, before the device
                // info is updated.
                if(device != null) {
                    device.releaseQuickConnectCare();
                }
                // Looks the device up by temp id and device id, with an empty third argument. When
                // it is found, the control state change is traced first, because the trace reads
                // the old state, which setControlState then overwrites with NONE. Config status 3
                // is then written to both the device info and the configurable info.
                UHomeDeviceInfo uHomeDeviceInfo = UHomeDeviceManager.getInstance().getInfoById(wrapper.getDeviceTmpId(), wrapper.getDeviceId(), "");
                if (uHomeDeviceInfo != null) {
                    DITraceFactory.getSingleInstance().diControlState(Trace.createDITrace(), uHomeDeviceInfo.getValidDevIdOrMac(), "list_dev",
                            DeviceControlState.NONE.name(), uHomeDeviceInfo.getQCDeviceInfo().getControlState().name(), 4);
                    uHomeDeviceInfo.getQCDeviceInfo().setControlState(DeviceControlState.NONE);
                    uHomeDeviceInfo.getDeviceInfo().setConfigStatus(3);
                    uHomeDeviceInfo.getConfigurableInfo().setConfigStatus(3);
                }
                // Registration starts only after the device info has been updated, so the caller's
                // result comes after that update.
                deviceRegister.dispatchRegistered(wrapper.getDevice(), proxyCallback);
            }

            @Override
            public void onFailure(uSDKError error) {
                if(device != null) {
                    device.releaseQuickConnectCare();
                }
                // The caller hears about the failure before the error is stored on
                // RetryBindDeviceHandler.
                proxyCallback.onFailure(error);
                RetryBindDeviceHandler.getSingleInstance().setErrorConst(error);
            }
        });
    }

    /**
     * Used by bindPureBLEDevice for protocol version 6 and above with "psk0" security. There is no
     * notifyProgress override here, so progress only reaches whatever BindCallbackAdapter does by
     * default. This path sets no bind type and records no error for retry.
     */
    public final void bindPureBLEDeviceBasic(final PureBLEBindInfo bleBindInfo, final IBindResultCallback<uSDKDevice> callback){
        BaseDeviceBinder bleBind = GattBleBind.create(bleBindInfo);
        final DeviceRegister deviceRegister = DeviceRegister.fromCheckTimeout(bleBindInfo);

        bleBind.bindDevice(new BindCallbackAdapter<DeviceWrapper>() {
            @Override
            public void onSuccess(DeviceWrapper device) {
                // The raw callback is passed on unwrapped; no proxy is built on this path.
                deviceRegister.dispatchRegistered(device.getDevice(), callback);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
            }
        });
    }

    public final void bindPureBLEDeviceWithSecurity(String security, final PureBLEBindInfo bleBindInfo, final IBindResultCallback<uSDKDevice> callback) {
        // "cert0" selects CertBleBind and any other value selects PureBleBind. For example,
        // bindPureBLEDevice with protocol version 5 and "psk0" lands here and gets PureBleBind.
        BaseDeviceBinder bind = StringUtil.equals(security, "cert0") ? new CertBleBind(bleBindInfo) : new PureBleBind(bleBindInfo);
         // The bind type is set before binding starts, so a later retryBindDevice sees it even if
         // this bind fails at once.
         RetryBindDeviceHandler.getSingleInstance().setBindType("bindPureBLEDevice");
         final DeviceRegister register = DeviceRegister.fromCheckTimeout(bleBindInfo);
         bind.bindDevice(new BindCallbackAdapter<DeviceWrapper>() {
             @Override
             public void notifyProgress(BindProgress progress, String pid, String did) {
                 // A null callback only drops progress events; success and failure still go to
                 // register and CallbackCaller with that null callback.
                 if (callback != null) {
                     callback.notifyProgress(progress, pid, did);
                 } else {
                     uSDKLogger.d("callback is null");
                 }
             }

             @Override
             public void onSuccess(DeviceWrapper device) {
                 register.dispatchRegistered(device.getDevice(), callback);
             }

             @Override
             public void onFailure(uSDKError error) {
                 CallbackCaller.failure(callback, error);
                 RetryBindDeviceHandler.getSingleInstance().setErrorConst(error);
             }
         });
    }

    /**
     * Plain BLE bind used by bindDeviceByBLE when there is no configurable device or its protocol
     * version is not 5. No bind type is set here; the caller sets "bindDeviceByBLE" first.
     */
    public final void bindBLEDevice(final BLEBindInfo bleBindInfo, final IBindResultCallback<uSDKDevice> callback) {
        BaseDeviceBinder bind = new BleBindTask(bleBindInfo);

        final DeviceRegister register = DeviceRegister.fromCheckTimeout(bleBindInfo);

        bind.bindDevice(new BindCallbackAdapter<DeviceWrapper>() {
            @Override
            public void notifyProgress(BindProgress progress, String pid, String did) {
                if (callback != null) {
                    callback.notifyProgress(progress, pid, did);
                } else {
                    uSDKLogger.d("callback is null");
                }
            }

            @Override
            public void onSuccess(DeviceWrapper device) {
                register.dispatchRegistered(device.getDevice(), callback);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
                RetryBindDeviceHandler.getSingleInstance().setErrorConst(error);
            }
        });
    }

    /**
     * Before routing, a non-null bindInfo is rebuilt so it carries configurableDevice; a null
     * bindInfo stays null and is passed on as is.
     */
    public void bindDeviceByBLE(final ConfigurableDevice configurableDevice, BLEBindInfo bindInfo, final IBindResultCallback<uSDKDevice> callback) {
        BLEBindInfo bleBindInfo = bindInfo;

        if (null != bleBindInfo) {
            bleBindInfo = bleBindInfo.rebuild().setConfigurableDevice(configurableDevice).build();
        }

        // Both routes below depend on this bind type, since neither bindBLEDevice nor
        // bindBLEDeviceWithConfigurable sets one itself.
        RetryBindDeviceHandler.getSingleInstance().setBindType("bindDeviceByBLE");

        // Only protocol version 5 selects the configurable route. A null device, or versions such
        // as 4 or 6, go to bindBLEDevice.
        if ((null == configurableDevice) || (5 != configurableDevice.getProtocolVers())) {
            bindBLEDevice(bleBindInfo, callback);
        } else {
            bindBLEDeviceWithConfigurable(configurableDevice, bleBindInfo, callback);
        }
    }

    /**
     * bleBindInfo itself must be non-null, since its getter is called at once. A missing
     * configurable device fails with invalid param, a reason, and a "ConfigurableDevice" entry
     * with an empty value, and no binder is built.
     */
    public void bindPureBLEDevice(final PureBLEBindInfo bleBindInfo, final IBindResultCallback<uSDKDevice> callback){
        if (bleBindInfo.getConfigurableDevice() == null) {
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("ConfigurableDevice is null!");
            error.put("ConfigurableDevice", "");
            CallbackCaller.failure(callback, error);
            return;
        }

        int protocolVers = bleBindInfo.getConfigurableDevice().getProtocolVers();
        String security = bleBindInfo.getConfigurableDevice().getDeviceInfo().getSecurityVersion();
        // Version 6 or above needs a known security value: "cert0" goes to CertBleBind, "psk0" to
        // GattBleBind, and anything else fails. For example, version 7 with "psk1" gets
        // ERR_USDK_UNSUPPORT_NEED_UPGRADE. Versions below 6 always take
        // bindPureBLEDeviceWithSecurity, which still tells "cert0" apart.
        if (protocolVers >= 6) {
            if (StringUtil.equals("cert0", security)) {
                bindPureBLEDeviceWithSecurity(security, bleBindInfo, callback);
            } else if (StringUtil.equals("psk0", security)) {
                bindPureBLEDeviceBasic(bleBindInfo, callback);
            } else {
                CallbackCaller.failure(callback, ErrorConst.ERR_USDK_UNSUPPORT_NEED_UPGRADE.toError());
            }
        } else {
            bindPureBLEDeviceWithSecurity(security, bleBindInfo, callback);
        }
    }

    /**
     * Binds an existing uSDKDevice through uSDKDeviceManager, then waits up to timeout seconds for
     * registration. The caller's ICallback<Void> gets onSuccess(null) rather than the device.
     */
    public void bindDevice(final uSDKDevice device, final String password, final int timeout, final TraceNode node,final ICallback<Void> callback){
        final DeviceRegister deviceRegister = DeviceRegister.fromSeconds(timeout);
        uSDKDeviceManager.getSingleInstance().bindDevice(device, password, timeout,node, errorConst -> {
            // The manager reports an ErrorConst rather than a uSDKError, so success is tested by
            // comparing error ids with RET_USDK_OK. Any other id is turned into a uSDKError with
            // toError.
            if(ErrorConst.RET_USDK_OK.getErrorId() == errorConst.getErrorId()){
                deviceRegister.dispatchRegistered(device, new ICallback<uSDKDevice>(){
                    @Override
                    public void onSuccess(uSDKDevice uSDKDevice) {
                        if (null != callback) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        if (null != callback) {
                            callback.onFailure(error);
                        }
                    }
                });

            }else {
                if (null != callback) {
                    callback.onFailure(errorConst.toError());
                } else {
                    uSDKLogger.d("empty callback!");
                }
            }
        });
    }

    /**
     * @Description bind ONE-KEY-CONNECT device
     * @param bindInfo bind info
     * @param callback callback
     */
    public void bindOneKeyConnectDevice(final OneKeyConnectBindInfo bindInfo, final OneKeyConnectCallback callback) {

        // When the runtime business type is 1, this bind is refused with ERR_TOB_NOT_SUPPORT_ERROR
        // before any binder is built.
        if (isTobBusinessType()) {
            if (null != callback) {
                callback.completionHandler(ErrorConst.ERR_TOB_NOT_SUPPORT_ERROR.toError());
            }
            return;
        }

        BaseDeviceBinder binder = new OneKeyConnectBind(bindInfo);
        // One-key-connect success uses no DeviceRegister; the callback gets success with null as
        // soon as the binder succeeds.
        binder.bindDevice(new BindCallbackAdapter<DeviceWrapper>() {
            @Override
            public void onSuccess(DeviceWrapper deviceWrapper) {
                CallbackCaller.success(callback, null);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
            }

            @Override
            public void notifyProgress(BindProgress progress, String pid, String did) {
                // For each progress event a temporary UHomeDeviceInfo is made with pid as both
                // ids. Its configurable info gets devId pid and the router device's id from
                // bindInfo, so the callback receives a ConfigurableDevice instead of bare ids. did
                // is not used, and bindInfo.getRouterDevice() must be non-null here.
                if (null != callback && null != bindInfo) {
                    UHomeDeviceInfo info = UHomeDeviceManager.getInstance().newTmpInfo("", pid, pid);
                    ConfigurableDeviceInfo baseInfo = info.getConfigurableInfo();
                    baseInfo.setDevId(pid);
                    baseInfo.setRouterDeviceId(bindInfo.getRouterDevice().getDeviceId());
                    ConfigurableDevice configurableDevice = new ConfigurableDevice(info);
                    callback.progressNotify(progress, configurableDevice);
                } else {
                    uSDKLogger.d("callback is null");
                }
            }

            @Override
            public void onBindError(uSDKError error) {
                // Bind errors go to completionHandler, the same method used above for the
                // business-type refusal.
                callback.completionHandler(error);
            }
        });
    }

    public final boolean isTobBusinessType() {
        // True only when SDKRuntime reports business type 1; bindOneKeyConnectDevice checks it
        // before binding.
        return (SDKRuntime.getInstance().getBusinessType() == 1);
    }

    /**
     * @Description  bind SLAVE device
     * @param bindInfo bind info
     * @param callback callback
     */
    public void bindSlaveDevice(SlaveDeviceBindInfo bindInfo, final IBindResultCallback<uSDKDevice> callback) {
        // Single slave bind via Configurator, also used as the inner step of
        // bindSlaveDevicesWithBindInfo, which supplies its own callback.
        BaseDeviceBinder binder = new Configurator(bindInfo);
        RetryBindDeviceHandler.getSingleInstance().setBindType("bindSlaveDevice");

        // The "qualetix" int extend value picks the mode. 1 sets isBitchBind, and any other value,
        // such as 0, keeps the usual register path.
        int bindPattern = Configurator.getIntExtend(bindInfo, "qualetix");
        boolean isBitchBind = (1 == bindPattern);

        // When qualetix is 1, no register is built, so the success path below must never touch
        // register in that mode.
        final DeviceRegister register = isBitchBind ? null : DeviceRegister.fromCheckTimeout(bindInfo);

        binder.bindDevice(new BindCallbackAdapter<DeviceWrapper>() {
            @Override
            public void notifyProgress(BindProgress progress, String pid, String did) {
                if (null == callback) {
                    return;
                }

                callback.notifyProgress(progress, pid, did);
            }

            @Override
            public void onSuccess(DeviceWrapper device) {
                // With isBitchBind set, the device goes straight to callback.onSuccess with no
                // registration wait; bindSlaveDevicesWithBindInfo runs its own register in that
                // case.
                if (!isBitchBind) {
                    register.dispatchRegistered(device.getDevice(), callback);
                } else {
                    callback.onSuccess(device.getDevice());
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
                RetryBindDeviceHandler.getSingleInstance().setErrorConst(error);
            }
        });
    }

    /**
     * @Description cancel binder device
     * @param qrAuthCode qr code
     * @param callback callback
     */
    public void cancelBindDeviceByQRAuth(QRCodeAuthInfo qrAuthCode, final ICallback<Void> callback) {
        // A null QRCodeAuthInfo fails with invalid param before any trace or cancel call.
        if (qrAuthCode == null) {
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("QRCodeAuthInfo is null!");
            CallbackCaller.failure(callback, error);
        } else {
            int timeSeconds = qrAuthCode.getTimeout();

            // Only timeouts from 30 to 120 seconds inclusive are accepted; 60 passes, while 29 or
            // 121 fall to the invalid-param branch below.
            if ((timeSeconds >= 30) && (timeSeconds <= 120)) {
                // The trace helper records the request (SR) before the cancel starts. It records
                // the result (SS) after the caller is told: code 0 on success, or the error code.
                final TraceCancelQrAuthBindHelper helper = new TraceCancelQrAuthBindHelper(qrAuthCode.getAppCsNode());
                helper.cancelBindDeviceByQRAuthSR(qrAuthCode.getQRCode(), timeSeconds);

                DeviceBindingManager.getInstance().cancelQrAuth(timeSeconds, qrAuthCode.getQRCode(), new ICallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        callback.onSuccess(null);
                        helper.cancelBindDeviceByQRAuthSS(0);
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        callback.onFailure(error);
                        helper.cancelBindDeviceByQRAuthSS(error.getCode());
                    }
                });
            } else {
                uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter timeout :" + timeSeconds);
                uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                error.put("illegal parameter timeout :"+timeSeconds);
                CallbackCaller.failure(callback, error);
            }
        }
    }

    public boolean getIsUseQCRSSIStrategy() {
        return StrategyHelper.isUseQCRSSIStrategy();
    }

    /**
     * The register waits waitSeconds after the retry succeeds. RetryBindDeviceHandler is the
     * singleton on which the bind methods here set a bind type and record the last failure.
     */
    public void retryBindDevice(int waitSeconds, final ICallback<uSDKDevice> callback) {
        final DeviceRegister register = DeviceRegister.fromSeconds(waitSeconds);

        RetryBindDeviceHandler.getSingleInstance().retryBindDevice(waitSeconds, new ICallback<uSDKDevice>(){
            @Override
            public void onSuccess(uSDKDevice device) {
                register.dispatchRegistered(device, callback);
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    public static boolean isBindWithoutWifiExecuting() {
        // Reads the static AtomicBoolean on BleBindHandler, so the answer covers every instance
        // rather than one bind call.
        return BleBindHandler.started.get();
    }

    /**
     * withoutWifiBindInfo must be non-null. bindDevice is the known uSDKDevice for the
     * configurable device's devId, or null when there is no configurable device or no match.
     */
    public void bindDeviceWithoutWifi(WithoutWifiBindInfo withoutWifiBindInfo, final IBindResultCallback<uSDKDevice> callback) {
        final uSDKDevice bindDevice = withoutWifiBindInfo.getConfigurableDevice() == null ? null
                : uSDKDeviceManager.getSingleInstance().getDevice(withoutWifiBindInfo.getConfigurableDevice().getDevId());

        // As in bindBLEDeviceWithConfigurable, quick connect care is taken only for a CONFIG_ABLE,
        // CONTROLLABLE_AND_AUTHORIZED device that is already known.
        if (withoutWifiBindInfo.getConfigurableDevice() != null && withoutWifiBindInfo.getConfigurableDevice().getConfigStatus() == ConfigStatus.CONFIG_ABLE && withoutWifiBindInfo.getConfigurableDevice().getControlState() ==DeviceControlState.CONTROLLABLE_AND_AUTHORIZED) {
            if(bindDevice!=null){
                bindDevice.acquireQuickConnectCare();
            }
        }
        final DeviceRegister deviceRegister = DeviceRegister.fromCheckTimeout(withoutWifiBindInfo);
        final IBindResultCallback proxyCallback  = (IBindResultCallback)CallbackCaller.makeProxyCallback(callback, IBindResultCallback.class);
        BleWithoutWifiBindTask task=new BleWithoutWifiBindTask(withoutWifiBindInfo);

        task.bindDevice(new BindCallbackAdapter<DeviceWrapper>() {

            @Override
            public void notifyProgress(BindProgress progress, String pid, String did) {
                proxyCallback.notifyProgress(progress, pid, did);
            }

            @Override
            public void onSuccess(DeviceWrapper wrapper) {
                // On success the config status becomes 3 in both infos, and the trace then reads
                // the old control state before it is set to NONE. notifyInfoChanged publishes the
                // changed info before registration starts.
                UHomeDeviceInfo info = UHomeDeviceManager.getInstance().getInfoById(wrapper.getDeviceTmpId(), wrapper.getDeviceId(), "");
                if (info != null) {
                    info.getConfigurableInfo().setConfigStatus(3);
                    info.getDeviceInfo().setConfigStatus(3);
                    DITraceFactory.getSingleInstance().diControlState(Trace.createDITrace(), info.getValidDevIdOrMac(), "list_dev",
                            DeviceControlState.NONE.name(), info.getQCDeviceInfo().getControlState().name(), 4);
                    info.getQCDeviceInfo().setControlState(DeviceControlState.NONE).notifyInfoChanged();;
                }
                deviceRegister.dispatchRegistered(wrapper.getDevice(), proxyCallback);
            }

            @Override
            public void onFailure(uSDKError error) {
                // The failure path releases the care acquired above before reporting the error to
                // the proxy.
                if (bindDevice != null) {
                    bindDevice.releaseQuickConnectCare();
                }
                proxyCallback.onFailure(error);
            }
        });
    }

    public void bindDeviceBySmartLinkAuto(final SmartLinkBindInfo smartlinkInfo, final IAutoBindCallback<uSDKDevice> callback) {
        // The caller's callback is given to AutoBindImpl.create. A null result means no auto bind
        // applies, and a plain smart link bind runs instead.
        final AutoBindImpl autoBind = AutoBindImpl.create(smartlinkInfo, callback);

        if (null == autoBind) {
            bindSmartLinkDevice(smartlinkInfo, callback);
        } else {
            autoBind.tryChange2SoftAp(new ICallback<Void>() {
                // Empty on purpose here: on success the result is reported through the callback
                // already held by autoBind.
                @Override
                public void onSuccess(Void param) {
                }

                @Override
                public void onFailure(uSDKError error) {
                    // If switching to soft AP fails, the same request falls back to a smart link
                    // bind.
                    bindSmartLinkFromInstance(Binding.this, smartlinkInfo, callback);
                }
            });
        }
    }

    public void bindSlaveDevicesWithBindInfo(SlaveDeviceBindInfo bindInfo, IBindSlaveDevicesCallback callback) {
        // The registration timeout comes from the "timeout" int extend of bindInfo, read in
        // seconds.
        final DeviceRegister register = DeviceRegister.fromSeconds(Configurator.getIntExtend(bindInfo, "timeout"));
        final IBindSlaveDevicesCallback listener = callback;
        // Set by the first progress event; the failure handler uses it to decide whether a timeout
        // still counts as a completed batch.
        final AtomicBoolean hasProgress = new AtomicBoolean(false);

        bindSlaveDevice(bindInfo, new IBindResultCallback<uSDKDevice>() {
            @Override
            public void notifyProgress(BindProgress progress, String pid, String did) {
                hasProgress.set(true);

                if (null == listener) {
                    uSDKLogger.d("bitchBind notifyProgress with callback is null");
                    return;
                }

                // Progress goes to the listener as BindProgressInfo with a null device; only the
                // success path below attaches a device.
                BindProgressInfo info = BindProgressInfo.of(pid, did, progress);

                uSDKLogger.d("bitchBind progressNotify with %s %s %s", pid, progress.getStateDescription(), did);
                listener.progressNotify(info, null);
            }

            @Override
            public void onSuccess(uSDKDevice param) {
                if (null == listener) {
                    uSDKLogger.d("bitchBind bind onSuccess with callback is null");
                    return;
                }

                // pid and did are read before the async registration, so the success report uses
                // the ids of the device that was bound.
                final String pid = param.getDeviceId();
                final String did = param.getUplusId();

                // In qualetix mode 1 bindSlaveDevice skips its own register, so this call is the
                // registration wait for that mode. A registration failure is only logged and
                // produces no listener event.
                register.dispatchRegistered(param, new ICallback<uSDKDevice>() {
                    @Override
                    public void onSuccess(uSDKDevice device) {
                        BindProgress progress = BindProgress.BIND_DEVICE_SUCCESS;
                        BindProgressInfo info = BindProgressInfo.of(pid, did, progress);

                        uSDKLogger.d("bitchBind progressNotify with %s %s %s", pid, progress.getStateDescription(), did);
                        listener.progressNotify(info, param);
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        uSDKLogger.d("bitchBind progressNotify with onFailure %s", error);
                    }
                });
            }

            @Override
            public void onFailure(uSDKError error) {
                if (null == listener) {
                    uSDKLogger.d("bitchBind bind onFailure with callback is null");
                    return;
                }

                boolean hasError = null != error;

                // true only for an error that is not one of the timeout kinds
                boolean isNonTimeoutError = hasError
                        && (error.getCode() != ErrorConst.ERR_USDK_WAIT_NETWORKING_RESULT_TIMEOUT.getErrorId())
                        && (error.getCode() != ErrorConst.ERR_USDK_GET_BIND_RESULT_TIMEOUT.getErrorId())
                        && (error.getCode() != ErrorConst.ERR_USDK_ENTER_NETWORKING_MODE_TIMEOUT.getErrorId())
                        && (error.getCode() != ErrorConst.ERR_USDK_TIMEOUT.getErrorId())
                        && (error.getCode() != -25001);

                // Completion with null reports a finished batch. That happens when progress was
                // seen and the error is null or a timeout kind. For example, progress seen with
                // ERR_USDK_TIMEOUT gives completionHandler(null). The same timeout with no
                // progress, or any other error code, passes the error on.
                if (hasProgress.get() && !isNonTimeoutError) {
                    uSDKLogger.d("bitchBind completionHandler with null");
                    listener.completionHandler(null);
                } else {
                    uSDKLogger.d("bitchBind completionHandler with %s", error == null ? "empty" : error.toString());
                    listener.completionHandler(error);
                }

                // clearActiveBatch runs while the log string is built, so removing this log line
                // would also remove the clear. The early return for a null listener skips it.
                uSDKLogger.d("bitchBind completionHandler with and clear bitch instance:" + Configurator.clearActiveBatch());
            }
        });
    }

    public void stopBindSlaveDevices(ICallback<Void> callback) {
        // With no active batch, stopping counts as done and succeeds at once; otherwise the active
        // Configurator stops and reports through callback.
        Configurator binder = Configurator.getActiveBatch();

        if (null == binder) {
            uSDKLogger.d("bitchBind SlaveDeviceBindImpl is null, so bitch bind is completed!");
            CallbackCaller.success(callback, null);
        } else {
            uSDKLogger.d("bitchBind start stop bitch slave bind!");
            binder.stopBind(callback);
        }
    }

    public void unbindDevice(uSDKDevice device, int timeout, ICallback<Void> callback) {
        DeviceUnregister.unregister(device, timeout, callback);
    }

    /**
     * bindBLEAdvDevice(绑定BLE广播设备)
     *
     * @param bleBindInfo 绑定信息
     * @param callback    回调返回
     */
    public void bindBLEAdvDevice(BLEAdvBindInfo bleBindInfo, final IBindResultCallback<uSDKDevice> callback) {
        // Broadcast BLE bind using the standard flow; unlike the QR and smart link binds, it sets
        // no bind type before starting.
        BaseDeviceBinder binder = new BLEAdvBindImpl(bleBindInfo);
        final DeviceRegister deviceRegister = DeviceRegister.fromCheckTimeout(bleBindInfo);
        binder.bindDevice(new BindCallbackAdapter<DeviceWrapper>() {
            @Override
            public void notifyProgress(BindProgress progress, String pid, String did) {
                if (null != callback) {
                    callback.notifyProgress(progress, pid, did);
                } else {
                    uSDKLogger.d("callback is null");
                }
            }

            @Override
            public void onSuccess(DeviceWrapper device) {
                deviceRegister.dispatchRegistered(device.getDevice(), callback);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
                RetryBindDeviceHandler.getSingleInstance().setErrorConst(error);
            }
        });
    }

    public void bindDeviceByQRAuth(QRCodeAuthInfo bindInfo, final ICallback<uSDKDevice> callback) {
        BaseDeviceBinder binder = new QRCodeLoginBindImpl(bindInfo);
        // Shares the "bindDeviceByQRCode" bind type with bindDeviceByQRCode, so a retry cannot
        // tell these two apart.
        RetryBindDeviceHandler.getSingleInstance().setBindType("bindDeviceByQRCode");

        final DeviceRegister register = DeviceRegister.fromCheckTimeout(bindInfo);
        // No notifyProgress override, so the caller's ICallback gets only the final outcome.
        binder.bindDevice(new BindCallbackAdapter<DeviceWrapper>() {
            @Override
            public void onSuccess(DeviceWrapper device) {
                register.dispatchRegistered(device.getDevice(), callback);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
                RetryBindDeviceHandler.getSingleInstance().setErrorConst(error);
            }
        });
    }

    /**
     * @Description bind cellular device
     * @param bindInfo bind info
     * @param callback callback
     */
    public void bindCellularDevice(CellularDeviceBindInfo bindInfo, IBindCellularDeviceCallback callback) {
        // A new CellularBinder is made for each call and owns the callback; no DeviceRegister is
        // involved.
        CellularBinder binder = new CellularBinder(bindInfo);
        binder.bind(callback);
    }

    /**
     * @Description cancel current bind
     */
    public void cancelBatchConfigBindDevice(ICallback<Void> callback) {
        BatchBinderHolder.cancelBatchConfigBind(callback);
    }

    /**
     * @Description get list of open window device
     * @param bindInfo bind info
     * @param callback callback
     */
    public void getOpenWindowDevices(CellularDeviceBindInfo bindInfo, ICallback<List<OpenWindowDeviceBindInfo>> callback) {
        // Uses the same CellularBinder type as bindCellularDevice, but to list open window devices
        // rather than to bind.
        CellularBinder binder = new CellularBinder(bindInfo);
        binder.getOpenWindowDevices(callback);
    }

    /**
     * @Description bind open window device
     * @param bindInfo bind info
     * @param callback callback
     */
    public void bindOpenWindowDevice(OpenWindowDeviceBindInfo bindInfo, ICallback<String> callback) {
        CellularBinder binder = new CellularBinder(bindInfo);
        binder.bindOpenWindowDevice(callback);
    }

    public void bindDeviceByQC(ConfigurableDevice device, BLEBindInfo bleBindInfo, IQCBindResultCallback<uSDKDevice> callback) {
        // QcBindTask receives the callback and runs the whole flow from start(); this method adds
        // no register or retry state.
        final QcBindTask bindTask = new QcBindTask(device, bleBindInfo, callback);
        bindTask.start();
    }

    /**
     * @Description get qr auth type
     * @param qrcodeAuthInfo qr auth info
     * @param callback callback
     */
    public void getQRAuthType(final QRCodeAuthInfo qrcodeAuthInfo, final ICallback<QRAuthCodeInfo> callback) {
        int timeSeconds = qrcodeAuthInfo.getTimeout();
        // Converts the timeout to milliseconds, with 60000 ms when it is below 1. For example, 0
        // gives 60000 and 30 gives 30000.
        long timeSecondsForStatus = (timeSeconds < 1) ? 60000L : (timeSeconds * 1000);

        final long startTimestampsForStatus = System.currentTimeMillis();
        // An absolute deadline is fixed before polling, so the status poll and the later scan
        // share one time budget.
        final long endTimestampsForStatus = startTimestampsForStatus + timeSecondsForStatus;

        final TraceGetQrAuthTypeHelper helper = new TraceGetQrAuthTypeHelper(qrcodeAuthInfo.getAppCsNode());
        // The trace receives the timeout as given, not the converted value.
        helper.getQRAuthTypeSR(qrcodeAuthInfo.getQRCode(), qrcodeAuthInfo.getTimeout());
        DeviceBindingManager.getInstance().pollQrAuthStatus(qrcodeAuthInfo.getQRCode(), timeSecondsForStatus, false, helper, new ICallback<QRAuthCodeInfo>() {
            @Override
            public void onSuccess(QRAuthCodeInfo data) {
                // This value holds milliseconds left before the deadline. For example, a 30000 ms
                // budget with a poll that took 12000 ms leaves 18000 for scanQrAuthCode, which
                // also gets the helper and the caller's callback.
                long remainTimeSeconds = (endTimestampsForStatus - System.currentTimeMillis());
                DeviceBindingManager.getInstance().scanQrAuthCode(qrcodeAuthInfo.getQRCode(), remainTimeSeconds, data, helper, callback);
            }

            @Override
            public void onFailure(uSDKError error) {
                callback.onFailure(error);
                // Poll failure tells the caller first, then closes the trace with the error code.
                helper.getQRAuthTypeSS(error.getCode());
            }
        });
    }

    public void openUserBindTimeWindow(String deviceId, String token, int timeout, ICallback<Void> callback) {
        // The manager's result is passed through CallbackCaller rather than straight to the
        // caller's callback.
        DeviceBindingManager.getInstance().openUserBindTimeWindow(deviceId, token, timeout, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                CallbackCaller.success(callback, null);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
            }
        });
    }

    /**
     * Shared bind flow for the three bindNewDirectLinkDevice overloads: the caller chooses the
     * binder, and bindRequest supplies the register timeout.
     */
    public final void bindDeviceWithStrategy(TimedBindInfo bindRequest, final IBindResultCallback<uSDKDevice> callback, BaseDeviceBinder binder) {
        final DeviceRegister register = DeviceRegister.fromCheckTimeout(bindRequest);
        binder.bindDevice(new BindCallbackAdapter<DeviceWrapper>() {
            @Override
            public void notifyProgress(BindProgress progress, String pid, String did) {
                if (callback != null) {
                    callback.notifyProgress(progress, pid, did);
                } else {
                    uSDKLogger.d("callback is null");
                }
            }

            @Override
            public void onSuccess(DeviceWrapper device) {
                register.dispatchRegistered(device.getDevice(), callback);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
                RetryBindDeviceHandler.getSingleInstance().setErrorConst(error);
            }
        });
    }

    /**
     * @Description bind new directLink device
     * @param directBindInfo bindinfo
     * @param callback callback
     */
    public void bindNewDirectLinkDevice(NewDirectLinkWithoutVerificationBindInfo directBindInfo, IBindResultCallback<uSDKDevice> callback) {
        // Java picks among the three overloads by the static type of the bind info. This one uses
        // WithoutVerificationBindOperation.
        BaseDeviceBinder binder = new WithoutVerificationBindOperation(directBindInfo);
        RetryBindDeviceHandler.getSingleInstance().setBindType("bindNewDirectLinkDevice");
        bindDeviceWithStrategy(directBindInfo, callback, binder);
    }

    /**
     * @Description bind new directLink device
     * @param directBindInfo bindinfo
     * @param callback callback
     */
    public void bindNewDirectLinkDevice(NewDirectLinkVerificationCodeBindInfo directBindInfo, IBindResultCallback<uSDKDevice> callback) {
        // Same flow with VerificationCodeBindOperation; all three overloads set the bind type
        // "bindNewDirectLinkDevice".
        BaseDeviceBinder binder = new VerificationCodeBindOperation(directBindInfo);
        RetryBindDeviceHandler.getSingleInstance().setBindType("bindNewDirectLinkDevice");
        bindDeviceWithStrategy(directBindInfo, callback, binder);
    }

    /**
     * @Description bind new directLink device
     * @param directBindInfo bindinfo
     * @param callback callback
     */
    public void bindNewDirectLinkDevice(NewDirectLinkManualConfirmBindInfo directBindInfo, IBindResultCallback<uSDKDevice> callback) {
        // Same flow with ManualConfirmBindOperation.
        BaseDeviceBinder binder = new ManualConfirmBindOperation(directBindInfo);
        RetryBindDeviceHandler.getSingleInstance().setBindType("bindNewDirectLinkDevice");
        bindDeviceWithStrategy(directBindInfo, callback, binder);
    }

    /**
     * @param callback callback
     *                 return phone number suffix
     */
    public void getBindUserPhoneNumSuffix(String token, ICallback<String> callback) {
        // The SDK-started check runs first, so a stopped SDK reports ERR_USDK_UNSTARTED even when
        // the token is also empty.
        if (uSDKState.STATE_STARTED != uSDKManager.getSingleInstance().getSDKState()) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }

        // TextUtils.isEmpty treats both null and "" as empty, and either fails with invalid param.
        if (TextUtils.isEmpty(token)) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }
        DeviceBindingManager.getInstance().getBindUserPhoneSuffix(token, callback);
    }

    /**
     * @Description 扫码绑定
     * @param bind bindinfo
     * @param callback callback
     */
    public void bindDeviceByQRCode(QRCodeBindInfo bind, ICallback<uSDKDevice> callback) {
        BaseDeviceBinder binder = new QRCodeBindImpl(bind);
        RetryBindDeviceHandler.getSingleInstance().setBindType("bindDeviceByQRCode");
        final DeviceRegister register = DeviceRegister.fromCheckTimeout(bind);
        // Only success and failure are overridden, matching the progress-free ICallback the caller
        // passes.
        binder.bindDevice(new BindCallbackAdapter<DeviceWrapper>() {
            @Override
            public void onSuccess(DeviceWrapper device) {
                register.dispatchRegistered(device.getDevice(), callback);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
                RetryBindDeviceHandler.getSingleInstance().setErrorConst(error);
            }
        });
    }

    public void bindDeviceByCameraScanQRCode(CameraQRCodeBindInfo info, IBindByCameraScanQRCodeCallback callback) {
        // Camera QR binds run on the CameraQRCodeBinder2 singleton;
        // cancelCurrentCameraScanQRCodeBind cancels whichever bind it holds at that moment.
        CameraQRCodeBinder2.getInstance().startCameraBind(info, callback);
    }

    public void cancelCurrentCameraScanQRCodeBind(){
        CameraQRCodeBinder2.getInstance().cancelCurrentBind();
    }

    public void batchConfigBindDevices(BatchConfigBindInfo batch, IBatchConfigBindDevicesCallback callback) {
        // The generic batch bind goes entirely to BatchBinderHolder; the BLE overload below builds
        // its input and then calls the same entry.
        BatchBinderHolder.batchConfigBind(batch, callback);
    }

    /**
     * @Description batch bind
     * @param bleBindInfo bind info
     * @param callback callback
     */
    public void batchConfigBindDevices(BatchBleConfigBindInfo bleBindInfo, final IBatchBleConfigBindDevicesCallback callback) {
        final List<ConfigurableDevice> devices = new ArrayList<>();
        // Each id is looked up among BLE-scanned configurable devices, and ids with no match are
        // reported at once. For example, with ids A and B, B unmatched and Bluetooth on, B gets
        // ERR_BATCH_BIND_NOT_SUPPORT_ERROR and the batch runs with A only. With Bluetooth off the
        // error is ERR_USDK_BLE_NOT_OPEN.
        for (String deviceId : bleBindInfo.getDeviceIds()) {
            ConfigurableDevice device = DeviceScanner.getSingleInstance().getConfigurableDevice(deviceId, ConfigType.BLE);
            if (device != null) {
                devices.add(device);
            } else {
                uSDKError error;
                if (!BluetoothUtils.isBluetoothIsEnable()) {
                    error = ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError();
                } else {
                    error = ErrorConst.ERR_BATCH_BIND_NOT_SUPPORT_ERROR.toError();
                }
                callback.boundNotify(deviceId, null, error);
            }
        }

        // The batch starts even when no ids matched, with an empty device list.
        BatchConfigBindInfo batchBind = new BatchConfigBindInfo.Builder()
                .devices(devices)
                .blePoolSize(bleBindInfo.getBlePoolSize())
                .password(bleBindInfo.getPassword())
                .ssid(bleBindInfo.getSsid())
                .bssid(bleBindInfo.getBssid())
                .timeout(bleBindInfo.getTimeout())
                .timeoutPer(bleBindInfo.getTimeoutPer())
                .traceId(bleBindInfo.getTraceId()).build();


        // Adapts the device-based batch callback to this caller's id-based one by passing
        // device.getDevId().
        IBatchConfigBindDevicesCallback proxy = new IBatchConfigBindDevicesCallback() {
            @Override
            public void progressNotify(BindProgress progress, ConfigurableDevice device) {
                callback.progressNotify(progress, device.getDevId());
            }

            @Override
            public void boundNotify(ConfigurableDevice device, uSDKDevice uSDKDevice, uSDKError error) {
                callback.boundNotify(device.getDevId(), uSDKDevice, error);
            }

            @Override
            public void completionHandler(uSDKError error) {
                callback.completionHandler(error);
            }
        };

        BatchBinderHolder.batchConfigBind(batchBind, proxy);
    }

    /**
     * @Description get configure router info
     * @param timeOut time out
     */
    public void getConfigRouterInfo(int timeOut, ICallback<ConfigRouterInfo> callback) {
        // Proxies through the raw ICallback class, then fetches router info with the false flag
        // passed to fetchRouterInfo.
        final ICallback<ConfigRouterInfo> proxyCallback = (ICallback<ConfigRouterInfo>)CallbackCaller.makeProxyCallback(callback, ICallback.class);
        DeviceConfigManager.getInstance().fetchRouterInfo(timeOut, false, proxyCallback);
    }

    public final void bindSmartLinkDevice(final SmartLinkBindInfo smartlinkInfo, final IBindResultCallback<uSDKDevice> callback) {
        BaseDeviceBinder binder = new SmartLinkBinder(smartlinkInfo);
        RetryBindDeviceHandler.getSingleInstance().setBindType("bindDeviceBySmartLink");
        final DeviceRegister register = DeviceRegister.fromCheckTimeout(smartlinkInfo);
        binder.bindDevice(new BindCallbackAdapter<DeviceWrapper>() {
            @Override
            public void notifyProgress(BindProgress progress, String pid, String did) {
                if (callback == null) {
                    return;
                }
                callback.notifyProgress(progress, pid, did);
            }

            @Override
            public void onSuccess(DeviceWrapper device) {
                // DeviceScanner is told about the bind before the registration wait begins.
                DeviceScanner.getSingleInstance().notifyDeviceBind(device.getDevice());
                register.dispatchRegistered(device.getDevice(), callback);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
                RetryBindDeviceHandler.getSingleInstance().setErrorConst(error);
            }
        });
    }

    /**
     * @Description bind smartlink device
     * @param bindInfo smartlinkInfo
     * @param callback callback
     */
    public void bindDeviceBySmartLink(final SmartLinkBindInfo bindInfo, final IBindResultCallback<uSDKDevice> callback) {
        // Same as bindSmartLinkDevice, with the same bind type and register handling.
        bindSmartLinkDevice(bindInfo, callback);
    }

    public boolean getIsUseBLERSSIStrategy() {
        return StrategyHelper.isUseBLERSSIStrategy();
    }

    /**
     * @Description get device model info
     * @param timeOut time out
     * @param deviceName deviceName
     * @param bssid bssid
     * @param callback callback
     */
    public void getDeviceModelInfo(int timeOut, String deviceName, String bssid, final ICallback<DeviceModelInfo> callback) {
        uSDKLogger.d("getDeviceModelInfo in timeOut = %d,deviceName = %s,bssid = %s" , timeOut, deviceName, bssid);
        // Fails with ERR_USDK_UNSTARTED before any parsing or request when the SDK is not started.
        if (uSDKState.STATE_STARTED != uSDKManager.getSingleInstance().getSDKState()) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }

        // The model is parsed from the soft AP device name, and the BSSID is corrected by NetUtil
        // before the HTTP query, which gets an empty fourth argument.
        String model = SDKUtils.parserSoftApNameInfo(deviceName);
        String filterBssid = NetUtil.correctBSSID(bssid);

        HttpRequestManager.getInstance().getDeviceModelInfo(timeOut, model, filterBssid, "", new ICallback<TransDeviceModelInfo>() {
            @Override
            public void onSuccess(TransDeviceModelInfo transDeviceModelInfo) {
                // The HTTP result object is wrapped in a DeviceModelInfo before it reaches the
                // caller.
                DeviceModelInfo modelInfo = new DeviceModelInfo(transDeviceModelInfo);
                CallbackCaller.success(callback, modelInfo);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
            }
        });
    }

    public void bindDeviceBySoftAp(SoftApBindInfo bindRequest, final ISoftApResultCallback<uSDKDevice> callback) {
        SoftApBindTask task = new SoftApBindTask(bindRequest);
        RetryBindDeviceHandler.getSingleInstance().setBindType("bindDeviceBySoftAp");
        final DeviceRegister register = DeviceRegister.fromCheckTimeout(bindRequest);

        // Implements IBindCallback directly instead of using the adapter, because this flow also
        // forwards switchNetworkNotify.
        task.bindDevice(new IBindCallback<DeviceWrapper>() {
            @Override
            public void notifyProgress(BindProgress progress, String pid, String did) {
                if (callback != null) {
                    callback.notifyProgress(progress, pid, did);
                } else {
                    uSDKLogger.d("callback is null");
                }
            }

            @Override
            public void onSuccess(DeviceWrapper device) {
                UHomeDeviceInfo info = UHomeDeviceManager.getInstance().getInfoById(device.getDeviceTmpId(), device.getDeviceId(), "");
                if (info != null) {
                    // The temp id is kept for the scan notices that follow. The trace reads the
                    // old control state before NONE is set, and config status 3 goes to the device
                    // info only.
                    String deviceTmpId = info.getDeviceTmpId();
                    DITraceFactory.getSingleInstance().diControlState(Trace.createDITrace(), info.getValidDevIdOrMac(), "list_dev",
                            DeviceControlState.NONE.name(), info.getQCDeviceInfo().getControlState().name(), 4);
                    info.getQCDeviceInfo().setControlState(DeviceControlState.NONE);
                    info.getDeviceInfo().setConfigStatus(3);
                    // After the info update, the temp id is published for bound deletion and a
                    // bind result 7 is sent for it; both happen only when the info was found.
                    ScanDispatcher.publishBoundDelete(deviceTmpId);
                    DeviceSearchNotifier.getInstance().notifyBindResult(deviceTmpId, 7);
                }

                // As in the smart link bind, the scanner is notified before registration, and the
                // caller's result comes from dispatchRegistered.
                DeviceScanner.getSingleInstance().notifyDeviceBind(device.getDevice());
                register.dispatchRegistered(device.getDevice(), callback);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
                RetryBindDeviceHandler.getSingleInstance().setErrorConst(error);
            }

            @Override
            public void switchNetworkNotify() {
                if (callback != null) {
                    callback.switchNetworkNotify();
                } else {
                    uSDKLogger.d("callback is null");
                }
            }
        });
    }
}
