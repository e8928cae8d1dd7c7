/*
 * Runs a firmware update over BLE for one local device, in two stages. In the check stage,
 * getFotaInfo sets the node identity of a non-proxy mesh device, asks for package info, and
 * downloads the package and checks its signature. In the OTA stage, cancelUpgrade queries the
 * device, sends the start request and follows progress events. When the device reports status 1,
 * the flow finds the device again and queries it a second time to confirm the new version. Both
 * stages share the busy flag, otaStage/subStage, attemptCount, fotaPackage and otaSession, and
 * every asynchronous callback first returns early if isTimeout() holds. Each terminal path calls
 * resetState, and the OTA-stage failure and finish paths also call reportOtaEnd, so a successful
 * check must leave a package in fotaPackage before cancelUpgrade can start the OTA.
 */
package com.galdarix.uhome.usdk.api;

import app.device.session.DeviceListener3;
import app.localdevice.BleMeshDevice;
import app.localdevice.LocalBLEDevice;
import app.localdevice.LocalBleDevice;
import app.localdevice.OtaEventListener;
import app.ota.BleOtaInfoDto;
import app.ota.BleOtaStartReqDto;
import app.ota.GetBleOtaInfoDto;
import app.selvezo.MeshVirtualSearch;
import ble.handler.BleNotifier;
import ble.scan.DeviceScanner2;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.Encrypt;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.common.util.TimeUtil;
import com.galdarix.library.common.util.Timer;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.entity.MeshNetInfo;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.mesh.api.model.MeshNetKey;
import com.galdarix.uhome.mesh.bridge.RtkCoreMeshWrapper;
import com.galdarix.uhome.mesh.bridge.RtkScannerWrapper;
import com.galdarix.uhome.search.api.SearchManager;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.handler.BtStateNotifier;
import com.galdarix.uhome.usdk.base.handler.IBtStateNotifier;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import ota.FotaManager;
import usdk.callbacks.FotaController;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Takes calls from four roles: FotaController entry points, OtaEventListener progress and state
 * events, Bluetooth state changes, and device-add events from SearchManager; all of them act on
 * the same fields, so at most one flow runs at a time.
 */
public final class BleOtaHandler extends FOTAStatusTracker
        implements FotaController,
        OtaEventListener,
        IBtStateNotifier,
        DeviceListener3 {

    /**
     * Limit for the whole check stage, passed to startTimer by getFotaInfo; OTA_TIMEOUT_SECONDS
     * bounds the OTA stage in cancelUpgrade.
     */
    public static final int CHECK_TIMEOUT_SECONDS = 60;
    public static final int OTA_TIMEOUT_SECONDS = 480;
    /**
     * Delay before a mesh device is queried again after it reports status 1.
     */
    public static final int RETRY_INTERVAL_SECONDS = 10;
    /**
     * Status values written to the device through sendOtaFailure: 123 when the device reports an
     * error or the second info query fails, 121 on timeout in the OTA stage.
     */
    public static final int STATUS_DEVICE_FAILED = 123;
    /**
     * FOTA failed status(ble)
     */
    public static final int STATUS_BT_OFF = 124;
    public static final int STATUS_TIMEOUT = 121;
    /**
     * Values kept in otaStage; resetState sets it to -1 when no flow is running.
     */
    public static final int STAGE_CHECK = 1;
    public static final int STAGE_OTA = 2;

    /**
     * Passed as the status argument when a progress event reports an error.
     */
    public static final int PROGRESS_NONE = 0;
    /**
     * Set after the device reports status 1; resumeOtaAfterProgress acts only in this sub-stage.
     */
    public static final int SUBSTAGE_READY = 3;
    /**
     * Set by compareAndSet in getFotaInfo and cancelUpgrade and cleared only in resetState, so a
     * second request cannot start while a flow is active.
     */
    public final AtomicBoolean busy = new AtomicBoolean();
    /**
     * Mesh operation helper
     */
    public final BindInfoBase meshHelper;
    /**
     * Target ota device.
     */
    public LocalBleDevice device;
    /**
     * The check or request ota device network appKey
     */
    public String appKeyHex;
    /**
     * The network that ota device located in
     */
    public MeshNetKey netKey;
    /**
     * The ota package info from the fota check.
     */
    public volatile BleOtaInfoDto fotaPackage;
    /**
     * Ota session returns from device
     */
    public GetBleOtaInfoDto otaSession;
    /**
     * Recording ota stage
     */
    public int otaStage;
    /**
     * Recording retry counts
     */
    public int attemptCount;
    /**
     * Recording ota stage status
     * <p> -1 is default
     */
    public int subStage = -1;
    /**
     * Whether the node identity of the device has been set.
     */
    public volatile boolean identityReady;
    /**
     * Thirty-second fallback started by setMeshNodeIdentity; it calls checkNode if no matching
     * identity advert cancels it first.
     */
    public Timer identityTimer;

    /**
     * Whether the node identity of the device has been validated.
     */
    public final AtomicBoolean identityValidated = new AtomicBoolean();

    /**
     * Completed once per check by downloadOtaFile, checkOtaInfo, timeout or a Bluetooth-off event.
     */
    public ICallback<FOTAInfo> checkCallback;
    /**
     * Set by cancelUpgrade; notifyOtaSuccess nulls it after use, so the later failure paths, which
     * test for null, do not call it again.
     */
    public ICallback<Void> otaCallback;

    /**
     * Create a handler for the device
     *
     * @param device ota device
     */
    public BleOtaHandler(LocalBleDevice device) {
        super();
        this.device = device;
        // May only start mesh network setup; appKeyHex and netKey can stay null until that
        // finishes, which is why requestOtaInfoWithKey reads the key again when it is blank.
        loadMeshNetInfo();

        this.meshHelper = uSDKDeviceManager.getSingleInstance().getMeshHandler();
    }

    /**
     * Handle the node identity check of the check stage.
     */
    public final void checkNode() {
        // only talk when timeout not happened.
        if (isTimeout()) {
            uSDKLogger.w("Ble ota: handleNodeCheck is already timeou!");
            return;
        }
        // check ota stage of fota flow
        if (otaStage == STAGE_CHECK) {
            // Marked before the query so that the identity scanner callback ignores later adverts,
            // whether checkNode came from the timer or from a validated advert.
            this.identityValidated.set(true);
            // Mesh tasks were resumed when the identity result arrived; they are paused again only
            // if that result came in.
            if (identityReady) {
                meshHelper.pauseMeshTasks();
            }
            checkOtaInfo();
        } else {
            uSDKLogger.w("Ota stage: current otaStage: %d are not defined", otaStage);
        }
    }

    public final void resumeOtaAfterProgress() {
        // Runs from the ten-second timer; it acts only if the flow is still in the OTA stage and
        // waiting after status 1, so a reset in between makes it do nothing.
        if (otaStage == STAGE_OTA && subStage == SUBSTAGE_READY) {
            requestOtaInfoWithKey();
        }
    }

    public final void loadMeshNetInfo() {
        if (device == null) {
            uSDKLogger.w("Ble ota: local ble device null!");
            return;
        }
        // The exact-class test means only LocalBLEDevice itself skips key loading; any other
        // class, subclasses included, goes on to read the mesh keys.
        if (device.getClass() == LocalBLEDevice.class) {
            uSDKLogger.w("Ble ota: local ble device no need appKey!");
            return;
        }
        // mesh net info already available
        MeshNetInfo netInfo = uSDKDeviceManager.getSingleInstance().getMeshNetInfo();
        if (netInfo != null) {
            // key is prepared
            this.appKeyHex = StringUtil.binary2Hex(netInfo.getAppKey().getData());
            this.netKey = netInfo.getNetKey();
        } else {
            // should wait result and update appKey
            uSDKDeviceManager.getSingleInstance().checkAndStartMeshNet(new ICallback<Void>() {
                @Override
                public void onSuccess(Void s) {
                    MeshNetInfo netInfo = uSDKDeviceManager.getSingleInstance().getMeshNetInfo();
                    if (netInfo != null) {
                        // get network info that want
                        BleOtaHandler.this.appKeyHex = StringUtil.binary2Hex(netInfo.getAppKey().getData());
                        BleOtaHandler.this.netKey = netInfo.getNetKey();
                    }
                }

                @Override
                public void onFailure(uSDKError error) {
                    uSDKLogger.w("Ble ota: mesh device net info obtain error %s !", error);
                    // no appKey leads to failure operation.
                }
            }, 5);
        }
    }

    public final void notifyOtaSuccess() {
        // The OTA callback reports success as soon as the first device query is accepted, not when
        // the transfer ends.
        if (otaCallback != null) {
            otaCallback.onSuccess(null);
            otaCallback = null;
        }
    }

    @Override
    public void notifyBtStateChanged(int state) {
        uSDKLogger.d("Ota stage: ble state = %d changed!", state);
        // State 1 is handled as Bluetooth turned off: in the check stage the check callback fails,
        // otherwise the device gets STATUS_BT_OFF; the flow ends.
        if (state == 1) {
            // The check callback is read without a null test, so in the check stage it must have
            // been set by getFotaInfo.
            if (otaStage == STAGE_CHECK) {
                checkCallback.onFailure(ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError());
                resetState();
                return;
            }
            // Session 0 is sent when no device session has been received yet.
            sendOtaStatus(device.getDevId(), otaSession != null ? otaSession.getSession() : 0, STATUS_BT_OFF);
            resetState();
            reportOtaEnd();
        }
    }

    public final void startOtaFlow() {
        DeviceStatus status = device.getStatus();
        // A connected mesh device has its proxy connection closed, and a plain BLE device is
        // disconnected, before the info query; an unconnected device is queried at once.
        if (status == DeviceStatus.STATUS_CONNECTED || status == DeviceStatus.STATUS_READY) {
            // Only the exact BleMeshDevice class takes the keyed path; the same exact-class rule
            // appears in restartOtaFlow and startSearchOrTimer.
            if (device.getClass() == BleMeshDevice.class) {
                closeMeshConnectAndRequest();
            } else {
                disconnectBle();
            }
        } else {
            if (device.getClass() == BleMeshDevice.class) {
                this.requestOtaInfoWithKey();
            } else {
                this.requestOtaInfoDefault();
            }
        }
        // Bluetooth-off events reach notifyBtStateChanged from here until resetState removes this
        // notifier.
        BtStateNotifier.getInstance().addNotifier(this);
    }

    @Override
    public void onDeviceAdd(String type, DeviceInfo info) {
        if (isTimeout()) {
            uSDKLogger.w("Ota stage: find ble device: %s add but already timeout!", info.getDevId());
            return;
        }
        // the target device is found again by ble search
        if ("ble".equalsIgnoreCase(type) && info.getDevId().equals(device.getDevId())) {
            requestOtaInfoDefault();
        }
    }

    /**
     * Request current ota info from device default.
     */
    public final void requestOtaInfoDefault() {
        this.requestOtaInfo("");
    }

    /**
     * Request current ota info from device with key.
     */
    public final void requestOtaInfoWithKey() {
        // The key may still be blank if mesh network setup in loadMeshNetInfo had not finished
        // when the handler was built.
        if (StringUtil.isBlank(appKeyHex)) {
            MeshNetInfo netInfo = uSDKDeviceManager.getSingleInstance().getMeshNetInfo();
            if (netInfo != null) {
                // key is prepared
                this.appKeyHex = StringUtil.binary2Hex(netInfo.getAppKey().getData());
                this.netKey = netInfo.getNetKey();
            }
        }
        this.requestOtaInfo(appKeyHex);
    }

    /**
     * Start device discovery
     */
    public final void stopAndFinish() {
        // Pauses mesh tasks, then starts BLE scanning so that the device can be found again after
        // it restarts; stopOtaAndRelease stops that scan.
        cancelMeshCheck();
        // start scan device
        DeviceScanner2.getInstance().startScanning();
    }

    public final void cancelMeshCheck() {
        meshHelper.pauseMeshTasks();
    }

    /**
     * Send start ota request to device.
     */
    public final void startOtaRequest() {
        BleOtaStartReqDto otaInfo = new BleOtaStartReqDto();
        // A resumable transfer reuses the device's session number; otherwise 0 is sent to ask for
        // a new session.
        if (otaSession.getOtaResume() == 1) {
            otaInfo.setSession(otaSession.getSession());
        } else {
            otaInfo.setSession(0);
        }
        // The security key is the app key stored with the session by requestOtaInfo, which may be
        // empty for a plain BLE device.
        otaInfo.setSecurityKey(otaSession.getAppKey());
        otaInfo.setTargetFile(fotaPackage.getOtaFile().getAbsolutePath());
        otaInfo.setKey(fotaPackage.getKey());
        otaInfo.setKeyAlg(fotaPackage.getKeyAlg());
        // The key length is the length of the key string, not a byte count.
        otaInfo.setKeyLen(fotaPackage.getKey().length());
        otaInfo.setOtaResume(otaSession.getOtaResume());
        // Unlike the exact-class tests elsewhere, this instanceof check also covers subclasses of
        // BleMeshDevice.
        if (device instanceof BleMeshDevice) {
            otaInfo.setSize(((BleMeshDevice) device).getSize());
        }
        otaInfo.setDataFormat(device.getDefaultModuleId());
        device.startDeviceBleOta(otaInfo, result -> {
            // only process when not timeout.
            if (isTimeout()) {
                uSDKLogger.w("Ota stage: start ota resp already timeout!");
                return;
            }
            // A response that arrives once attemptCount is above 1 is dropped; the progress
            // listener added after the first accepted response stays registered until resetState.
            if (attemptCount > 1) {
                uSDKLogger.d("Ota stage: start ota resp fragment no care!");
                return;
            }
            // From here, progress and state events arrive in onOtaProgress and onOtaState.
            if (result.sameAs(ErrorConst.RET_USDK_OK)) {
                // apply for ota progress callback
                BleNotifier.getInstance().addListener(BleOtaHandler.this);
            } else if (result.sameAs(ErrorConst.ERR_USDK_TIMEOUT)) {
                // retry operation for timeout
                startOtaRequest();
                // A timeout resends the whole start request with the same session data; only the
                // stage timer limits the number of tries.
                uSDKLogger.w("Ota stage: start ota resp error %s", result);
            } else {
                // failure operation
                failOtaWith(result);
            }
        });
    }

    @Override
    public void timeout() {
        uSDKLogger.d("Ble ota: timeout!");
        // when timeout, we should check current stage.
        if (otaStage == STAGE_CHECK) {
            // it still has chance to cancel mesh check operation
            if (identityReady) {
                cancelMeshCheck();
            }
            // A package still downloading has no file, so it is dropped with the check.
            fotaPackage = null;
            checkCallback.onFailure(ErrorConst.ERR_USDK_DEVICE_SEND_OTA_FILE_TIMEOUT.toError());
        } else if (otaStage == STAGE_OTA) {
            // In the OTA stage the device is told it timed out, the OTA callback fails if it has no
            // result yet, and the device is then reset.
            sendOtaFailure(device.getDevId(), otaSession != null ? otaSession.getSession() : 0, 0, STATUS_TIMEOUT);
            notifyCallbackError(otaCallback, ErrorConst.ERR_USDK_DEVICE_SEND_OTA_FILE_TIMEOUT);
            reportOtaEnd();
        }
        // Runs for every stage; resetState itself reads otaStage to decide whether to stop
        // scanning and resume mesh tasks.
        resetState();
    }

    public final void disconnectBle() {
        // Disconnect replies follow the same pattern as startOtaRequest: success continues, a
        // timeout repeats the call, and any other code fails the flow.
        device.disconnect(ec -> {
            // only handle when not timeout, as we must disconnect
            // even timeout or failure.
            if (isTimeout()) {
                uSDKLogger.w("Ble ota: disconnect ble device already timeout!");
                return;
            }
            if (ec == ErrorConst.RET_USDK_OK) {
                // go no mesh check
                requestOtaInfoDefault();
            } else if (ec == ErrorConst.ERR_USDK_TIMEOUT) {
                // retry operation for timeout
                this.disconnectBle();
            } else {
                this.failWithErrorConst(ec);
                uSDKLogger.w("Ble ota: disconnect ble device error: %s", ec);
            }
        });
    }

    /**
     * Reset the flow state and remove all registered listeners.
     */
    public final void resetState() {
        // Safe to call more than once; every step only clears a flag or removes a registration.
        attemptCount = 0;
        busy.set(false);
        cancel();
        identityValidated.set(false);
        meshHelper.setOtaRunning(false);
        // This test runs before otaStage is set to -1 below; moving that assignment up would leave
        // scanning running and mesh tasks paused after an OTA.
        if (otaStage == STAGE_OTA) {
            stopOtaAndRelease();
        }
        BleNotifier.getInstance()
                .removeListener(this);
        SearchManager.getInstance().removeSearchListener(this);
        BtStateNotifier.getInstance().removeNotifier(this);
        RtkScannerWrapper.getInstance().removeIdentityCallback();
        // Leaves the handler idle, so that stage-based handlers such as checkNode and
        // resumeOtaAfterProgress do nothing until a new flow sets the stage.
        otaStage = -1;
        subStage = -1;
        identityReady = false;
    }

    /**
     * Stop ota flow and release data
     */
    public final void stopOtaAndRelease() {
        // Undoes stopAndFinish: mesh tasks are resumed and the scan started for finding the device
        // again is stopped.
        cancelMeshCfg();
        DeviceScanner2.getInstance().stopScanning();
    }

    public final void cancelMeshCfg() {
        meshHelper.resumeMeshTasks();
    }

    public final void closeMeshConnectAndRequest() {
        // Flags the mesh layer as busy with the OTA before the proxy connection is closed;
        // resetState clears the flag.
        meshHelper.setOtaRunning(true);
        RtkCoreMeshWrapper.getInstance().closeConnect();
        requestOtaInfoWithKey();
    }

    /**
     * Query fota info of current device
     */
    public final void checkOtaInfo() {
        // The result of this query decides between finishing the check and downloading the
        // package.
        device.getFotaInfo(65, new ICallback<FOTAInfo>() {
            @Override
            public void onSuccess(FOTAInfo info) {
                if (isTimeout()) {
                    uSDKLogger.w("Ble ota: check ota info success but already timeout!");
                    return;
                }
                // The package info is stored even when no upgrade is needed; cancelUpgrade later
                // rejects it by testing isNeedFota.
                fotaPackage = new BleOtaInfoDto(info);
                if (info.isNeedFOTA()) {
                    // download ota package.
                    downloadOtaFile(info.getUpgradePackageURL());
                } else {
                    //  nothing to upgrade
                    checkCallback.onSuccess(info);
                    resetState();
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (isTimeout()) {
                    uSDKLogger.w("Ble ota: check ota info failure but already timeout!");
                    return;
                }
                // A failure whose reason equals the string -40004 repeats the query at once; other
                // failures end the check, and the check timer bounds the retries.
                if (error.getFailureReason().equals(String.valueOf(-40004))) {
                    // try agin and again
                    checkOtaInfo();
                } else {
                    checkCallback.onFailure(error);
                    resetState();
                }
            }
        });
    }

    /**
     * Called only for a mesh device that is not the current proxy; it needs netKey, which
     * checkPreconditions has already checked for mesh devices.
     */
    public final void setMeshNodeIdentity(BleMeshDevice device) {
        // set identity for current device
        RtkCoreMeshWrapper.getInstance().setCfgNodeIdentity(device.getSize(),
                netKey.getIndex(),
                result -> {
                    uSDKLogger.d("Ble ota: set cfg node identify result: %s", result);
                    // Locked on the handler so that resuming tasks, registering the scanner
                    // callback and setting identityReady happen together with respect to other
                    // code that locks the same object.
                    synchronized (BleOtaHandler.this) {
                        cancelMeshCfg();
                        registerIdentity();
                        identityReady = true;
                    }
                });
        // waiting for success result within 30 seconds.
        identityTimer = TimeUtil.timer(30, TimeUnit.SECONDS, BleOtaHandler.this::checkNode);
    }

    public final void reportOtaEnd() {
        // The result is only logged; the flow has already been reset by the caller.
        device.resetDevice(
                (SimpleCallback) result -> {
                    uSDKLogger.d("Ota stage: end ota result: %s", result);
                    // ignore what happens, just handle what next in next session operation.
                });
    }

    public final void startSearchOrTimer() {
        // A mesh device is queried again after a fixed delay, while a plain BLE device waits for
        // onDeviceAdd to report it from search.
        if (device.getClass() == BleMeshDevice.class) {
            TimeUtil.timer(RETRY_INTERVAL_SECONDS, TimeUnit.SECONDS, this::resumeOtaAfterProgress);
        } else {
            SearchManager.getInstance().addSearchListener(this);
        }
    }

    public final void failWithErrorConst(ErrorConst ec) {
        this.failOtaWith(ec.toError());
    }

    /**
     * The OTA callback may already be null after notifyOtaSuccess; resetState runs before the
     * device reset either way.
     */
    public final void failOtaWith(uSDKError error) {
        if (otaCallback != null) {
            otaCallback.onFailure(error);
        }
        resetState();
        reportOtaEnd();
    }

    /**
     * Request current ota info from device, first time is to compare versions of server and device,
     * Second time is to obtain ota session which is used to notify status continuously.
     *
     * @param appKey if not empty, filter networks like current device.
     */
    public final void requestOtaInfo(String appKey) {
        // The count separates the first query (attemptCount 1) from the query after the device has
        // restarted (2 or more); resetState sets it back to 0.
        attemptCount++;
        device.sendCommandWithData(appKey, new ICallback<GetBleOtaInfoDto>() {
            @Override
            public void onSuccess(GetBleOtaInfoDto infoDto) {
                uSDKLogger.d("Ota stage: Get ota info: %s", infoDto);
                if (isTimeout()) {
                    uSDKLogger.w("Ota stage: get ota info success but already timeout!");
                    return;
                }
                // device not enable for ota
                if (infoDto.getOtaActive() == 0) {
                    failWithErrorConst(ErrorConst.ERR_USDK_DEVICE_NOT_IN_OTA_MODE);
                    return;
                }
                // only response once
                if (attemptCount <= 1) {
                    notifyOtaSuccess();
                }
                // Because && binds before ||, the branch is taken on a fresh first query, or
                // whenever the device version differs from the package's new version. Example: a
                // first query with otaResume 0 starts the transfer. A second query whose version
                // equals the new version skips this branch and reports success.
                if (infoDto.getOtaResume() != 1 && attemptCount <= 1
                        || !fotaPackage.getNewVersion().equals(infoDto.getSwVersion())) {
                    // again check current version from device now
                    if (fotaPackage.getCurrentVersion().compareTo(infoDto.getSwVersion()) < 0) {
                        failWithErrorConst(ErrorConst.ERR_USDK_DONT_NEED_FOTA);
                        return;
                    }
                    // The reply becomes the session, and its app key becomes the security key that
                    // startOtaRequest sends.
                    otaSession = infoDto;
                    otaSession.setAppKey(appKey);
                    BleOtaHandler.this.startOtaRequest();
                    return;
                }
                // device already runs the new version
                sendOtaStatus(device.getDevId(), infoDto.getSession(), 0);
                resetState();
                reportOtaEnd();
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("Ota stage: get ota info error %s", error);
                if (isTimeout()) {
                    uSDKLogger.w("Ota stage: get ota info fail but already timeout!");
                    return;
                }
                // A failure on the query after the restart is reported as device failure using the
                // stored session; a first-query failure goes to the OTA callback instead.
                if (attemptCount > 1) {
                    sendOtaFailure(otaSession.getDevId(), otaSession.getSession(), 0, STATUS_DEVICE_FAILED);
                    resetState();
                    reportOtaEnd();
                } else {
                    // may get failed when ble disconnect
                    if (error.getCode() == -1) {
                        error = ErrorConst.ERR_USDK_DEVICE_OTA_INTERRUPTED.toError();
                    }
                    failOtaWith(error);
                }
            }
        });
    }

    public final void sendOtaStatusToDevice(String devId, int session, int status, int errorCode) {
        // The write happens only when the id matches the current device; the session number is
        // sent as a string.
        if (device.getDevId().equals(devId)) {
            device.writeValue(String.valueOf(session), status, errorCode);
        } else {
            uSDKLogger.w("Ota stage: device id are not the same, deviceId = %s", devId);
        }
    }

    @Override
    public void setListener(LocalBleDevice device) {
        // Replacing the device also reloads the mesh keys, since the new device's class decides
        // whether keys are needed.
        this.device = device;
        loadMeshNetInfo();
    }

    @Override
    public void getFotaInfo(ICallback<FOTAInfo> callback) {
        // All preconditions are checked before the running timer and the busy flag, so a failing
        // precondition never changes flow state.
        ErrorConst ec = checkPreconditions();
        if (ec != ErrorConst.RET_USDK_OK) {
            callback.onFailure(ec.toError());
            return;
        }
        // A running stage timer means a flow is already active, so the caller gets a busy error.
        if (isTicking()) {
            uSDKLogger.d("Ble ota: device is checking!");
            callback.onFailure(ErrorConst.ERR_USDK_DEVICE_IS_BUSY.toError());
            return;
        }
        // The check starts only if the flag changes from false to true; the package from any
        // earlier check is dropped first.
        if (busy.compareAndSet(false, true)) {
            if (fotaPackage != null) {
                fotaPackage = null;
            }
            otaStage = STAGE_CHECK;
            this.checkCallback = callback;
            reset();
            startTimer(CHECK_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            restartOtaFlow();
        }
    }

    public final void restartOtaFlow() {
        if (device.getClass() == BleMeshDevice.class) {
            BleMeshDevice bleDevice = (BleMeshDevice) device;
            meshHelper.setOtaRunning(true);
            // current device is proxy, no need set identity.
            if (bleDevice != MeshVirtualSearch.getInstance().getProxyDevice()) {
                meshHelper.setOtaRunning(true);
                identityValidated.set(false);
                this.setMeshNodeIdentity(bleDevice);
            } else {
                this.checkOtaInfo();
            }
        } else {
            // go no mesh check
            checkOtaInfo();
        }
        // Bluetooth-off events during the check reach notifyBtStateChanged, which fails
        // checkCallback.
        BtStateNotifier.getInstance().addNotifier(this);
    }

    public final boolean validateNodeIdentity(BleMeshDevice device, byte[] identity,
                                              byte[] targetAdvAddr) {
        // True when the announced advertising address matches the identity computed for this node.
        boolean result = RtkCoreMeshWrapper.getInstance()
                .isNodeIdentifyAdvAddress(device.getSize(), identity, targetAdvAddr);
        uSDKLogger.d("Ota stage: validate node identity result %s", result);
        return result;
    }

    public final void registerIdentity() {
        RtkScannerWrapper.getInstance()
                .registerIdentityCallback((deviceMac, identity, annoucedAdvAddr) -> {
                    if (identityValidated.get()) {
                        uSDKLogger.w("Ble ota: identify already validated!");
                        return;
                    }
                    // The cast assumes a mesh device, which holds because registration happens
                    // only on the setMeshNodeIdentity path.
                    if (validateNodeIdentity((BleMeshDevice) device, identity, annoucedAdvAddr)) {
                        // validate is actually happened
                        if (identityTimer != null && identityTimer.isTicking()) {
                            identityTimer.cancel();
                        }
                        checkNode();
                    }
                });

    }

    /**
     * The checks run in a fixed order and the first one that fails is returned; netKey is needed
     * only for the exact BleMeshDevice class.
     */
    public final ErrorConst checkPreconditions() {
        // sdk not start
        if (!uSDKManager.getSingleInstance().isStarted()) {
            return ErrorConst.ERR_USDK_UNSTARTED;
        }
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("bluetooth not Enabled or not support ble");
            return ErrorConst.ERR_USDK_BLE_NOT_OPEN;
        }
        if (meshHelper == null) {
            return ErrorConst.ERR_INTERNAL;
        }
        // device not available
        if (device == null) {
            return ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL;
        }
        // check net key for mesh device
        if (device.getClass() == BleMeshDevice.class && netKey == null) {
            uSDKLogger.w("NetKey is null");
            return ErrorConst.ERR_INTERNAL;
        }
        return ErrorConst.RET_USDK_OK;
    }

    @Override
    public void cancelUpgrade(ICallback<Void> callback) {
        ErrorConst ec = checkPreconditions();
        if (ec != ErrorConst.RET_USDK_OK) {
            notifyCallbackError(callback, ec);
            return;
        }
        // An OTA can start only after a check has left package info that needs an upgrade.
        if (fotaPackage == null) {
            notifyCallbackError(callback, ErrorConst.ERR_USDK_FOTA_INFO_IS_NULL);
            return;
        }
        if (!fotaPackage.isNeedFota()) {
            notifyCallbackError(callback, ErrorConst.ERR_USDK_DONT_NEED_FOTA);
            return;
        }
        if (busy.get()) {
            notifyCallbackError(callback, ErrorConst.ERR_USDK_MODULE_IS_OTAING);
            return;
        }
        // The timer is started and the flow entered only when this call wins the flag, so a
        // concurrent caller cannot start a second flow.
        if (busy.compareAndSet(false, true)) {
            otaStage = STAGE_OTA;
            otaCallback = callback;
            startTimer(OTA_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            reset();
            // Mesh tasks are paused and scanning starts before the first device query, so the
            // restarted device can be found again.
            stopAndFinish();
            startOtaFlow();
        }
    }

    public final void downloadOtaFile(String url) {
        // A cached file is used only if its signature matches the package digest; otherwise the
        // file is downloaded again.
        File file = FotaManager.getEncodedFile(url);
        if (file != null && StringUtil.equals(computeFileSign(file), fotaPackage.getDigest())) {
            uSDKLogger.d("Ble ota: find ota file: %s from cache dir!", file.getName());
            fotaPackage.setOtaFile(file);
            checkCallback.onSuccess(fotaPackage.getFotaInfo());
            resetState();
            return;
        }
        FotaManager.downloadFile(url, new ICallback<File>() {
            @Override
            public void onSuccess(File file) {
                if (isTimeout()) {
                    uSDKLogger.w("Ble ota: download ota file success but already timeout!");
                    return;
                }
                // A downloaded file with a mismatched signature clears the package, so a later
                // cancelUpgrade fails with FOTA_INFO_IS_NULL.
                if (StringUtil.equals(computeFileSign(file), fotaPackage.getDigest())) {
                    // verify success, prepare to ota.
                    fotaPackage.setOtaFile(file);
                    checkCallback.onSuccess(fotaPackage.getFotaInfo());
                } else {
                    fotaPackage = null;
                    checkCallback.onFailure(ErrorConst.ERR_USDK_DEVICE_OTA_PKG_VALIDATE_FAIL.toError());
                }
                resetState();
            }

            @Override
            public void onFailure(uSDKError error) {
                if (isTimeout()) {
                    uSDKLogger.w("Ble ota: download ota file failure but already timeout!");
                    return;
                }
                fotaPackage = null;
                checkCallback.onFailure(error);
                resetState();
            }
        });
    }

    public final String computeFileSign(File file) {
        // The signature uses the key, key algorithm, size and digest algorithm stored in
        // fotaPackage, so the package must be set before any check.
        return Encrypt.sign(file, fotaPackage.getKey(), fotaPackage.getKeyAlg(),
                fotaPackage.getSize(), fotaPackage.getDigestAlg());
    }

    @Override
    public void onOtaProgress(String devId, int session, float progress, int status,
                              String detail) {
        if (isTimeout()) {
            uSDKLogger.w("Ota stage: notify status: %d but already timeout!", status);
            return;
        }
        // noted problems that session are not equals.
        if (otaSession.getSession() != session) {
            uSDKLogger.w("Ota stage: Obtain ota info session are not same! origin: %d, current: %d",
                    otaSession.getSession(), session);
            otaSession.setSession(session);
        }
        // 1: search device again
        if (status == 1) {
            startSearchOrTimer();
            subStage = SUBSTAGE_READY;
        }
        // 0: transferring ota package
        else if (status == 0) {
            uSDKLogger.d("Ota stage: sending progress %.2f", progress);
        } else {
            // others: error status
            sendOtaFailure(devId, session, PROGRESS_NONE, STATUS_DEVICE_FAILED);
            resetState();
            reportOtaEnd();
        }
    }

    @Override
    public void onOtaState(String devId, int status, int err, int session) {
        // State events are passed straight on to the device and the status listener, with no
        // timeout check.
        sendOtaFailure(devId, session, status, err);
    }

    public final void sendOtaStatus(String devId, int session, int status) {
        // Reports a status with the OK error id, used for both success (status 0) and
        // Bluetooth-off.
        sendOtaFailure(devId, session, status, ErrorConst.RET_USDK_OK.getErrorId());
    }

    public final void notifyCallbackError(ICallback<Void> callback, ErrorConst ec) {
        if (callback != null) {
            callback.onFailure(ec.toError());
        }
    }

    /**
     * Reports to two places: the device through writeValue, when the id matches, and the FOTA
     * status listener through notifyFotaStatus.
     */
    public final void sendOtaFailure(String devId, int session, int status, int errorCode) {
        uSDKError error = new uSDKError();
        error.setCode(errorCode);
        sendOtaStatusToDevice(devId, session, status, errorCode);
        device.notifyFotaStatus(new FOTAStatusInfo(status, error, "", 0));
    }

}
