/*
 * Runs Bluetooth LE firmware-over-the-air (FOTA) work for one device id, in two flows that share
 * the same handler state. queryStatus runs stage one: it reads the device's version and upgrade
 * state, either over mesh attribute queries or over a direct BLE connection, reports the version
 * to the cloud and answers the status callback. startDeviceUpgrade checks preconditions, claims
 * otaRunning and moves to stage two: it fetches the firmware detail, loads a cached package or
 * downloads and verifies one, connects and sends the start request. Connect events, device OTA
 * notifications and timers then advance or end the run, and finishOta reports state 0 and resets
 * every per-run field. The stage field routes shared callbacks, and while it is zero, connect
 * events are ignored.
 */
package com.galdarix.uhome.usdk.api;

import java.util.Set;
import java.util.HashSet;
import app.binding.CloudControlService;
import usdk.callbacks.FotaUpdater;
import app.cloud.ConnectState;
import app.cloud.DeviceVersionInfo;
import app.cloud.ExtendedDeviceVersionInfo;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.Encrypt;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.common.util.TimeUtil;
import com.galdarix.library.common.util.Timer;
import com.galdarix.library.sumhttp.bean.FirmwareDetail;
import com.galdarix.library.sumhttp.bean.UpgradeStatusReport;
import com.galdarix.library.sumhttp.bean.vo.FirmwareDetailVo;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.entity.MeshNetInfo;
import com.galdarix.uhome.control.base.handler.ControlBaseNotifier;
import com.galdarix.uhome.control.cloud.api.DeviceFOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.control.local.model.MeshCmdStateDTO;
import com.galdarix.uhome.control.local.model.MeshCmdWhlVerDTO;
import com.galdarix.uhome.mesh.bridge.RtkCoreMeshWrapper;
import com.galdarix.uhome.mesh.bridge.RtkScannerWrapper;
import com.galdarix.uhome.usdk.base.api.BaseRefCallback;
import com.galdarix.uhome.usdk.base.api.BaseTimerRefCallback;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.handler.BtStateNotifier;
import com.galdarix.uhome.usdk.base.handler.IBtStateNotifier;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;
import app.device.LocalBleControlService;
import app.device.MeshDeviceController;
import ble.handler.BleNotifier;
import app.listener.DeviceStatusListener;
import app.localdevice.BleMeshBaseDevice;
import app.localdevice.BleMeshDevice;
import app.localdevice.LocalBleDevice;
import app.localdevice.OtaEventListener;
import ota.FilePair;
import ota.FotaManager;
import app.ota.BleOtaStartReqDto;
import app.ota.BleOtaStartRespDto;
import app.ota.FOTAStatusVersionDto;
import app.ota.OTAStatusAndDataDto;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The base task's timer ends the whole run through timeout(); the listener interfaces deliver
 * connect events, device OTA notifications and Bluetooth adapter state changes to this one object.
 */
public class FotaHandlerBle extends AbstractTimedTask implements FotaUpdater, DeviceStatusListener, OtaEventListener, IBtStateNotifier {

    /**
     * Seconds to wait for a connect event after a connect call; if none cancels the timer first,
     * restoreStage fails the current stage.
     */
    public static final int STAGE_TIMEOUT_SECONDS = 30;

    /**
     * Seconds to wait for a matching node-identity advertisement before resolveBleDevId goes on
     * without one.
     */
    public static final int IDENTITY_TIMEOUT_SECONDS = 10;

    /**
     * Also the first value of otaStep; a stage of zero means no flow is active.
     */
    public static final int STAGE_ONE = 1;

    public static final int STAGE_TWO = 2;

    /**
     * Attribute code passed to queryAttribute to read the device's OTA state.
     */
    public static final int CMD_OTA_STATE = 9;

    /**
     * Attribute code passed to queryAttribute to read the whl version.
     */
    public static final int CMD_WHL_VERSION = 10;

    /**
     * Returned when the device, the mesh net info or an expected response is missing.
     */
    public static final int ERR_CODE_NOT_FOUND = -10006;

    public final String deviceId;

    /**
     * Set by compareAndSet in startDeviceUpgrade and cleared only in cleanup; while it is set,
     * queryStatus returns a snapshot instead of starting stage one.
     */
    public final AtomicBoolean otaRunning = new AtomicBoolean();

    /**
     * Cleared when a node identity is set and set by the first advertisement that matches; once
     * true, further advertisements are ignored.
     */
    public final AtomicBoolean identityValidated = new AtomicBoolean();

    /**
     * Connection wait timer; created at most once per connect by startStageTimer and nulled by
     * cancelStageTimer.
     */
    public volatile Timer stageTimer;

    /**
     * Node identity wait timer; the scanner callback reads it to drop advertisements that arrive
     * after it fires.
     */
    public volatile Timer identityTimer;

    /**
     * Last start request sent; startOtaSession cancels it before sending a new one.
     */
    public BasicReq pendingReq;

    /**
     * 0 when idle, STAGE_ONE during a status query, STAGE_TWO during an upgrade; connect events,
     * version results and failures are routed by it.
     */
    public int stage;

    /**
     * Counts accepted start responses, starting from STAGE_ONE; only the first attempt creates the
     * StartCallback and the run timer and notifies state 105.
     */
    public int otaStep = 1;

    /**
     * Last state code sent to listeners (102, then 105); queryStatus returns it while an upgrade
     * runs.
     */
    public int stateCode;

    /**
     * retryCount counts failed OTA-state queries and is reset by queryStatus; versionRetry counts
     * stage-two version reports and is reset by cleanup.
     */
    public int retryCount, versionRetry;

    /**
     * Error paired with stateCode in the snapshot that queryStatus returns during an upgrade.
     */
    public uSDKError lastError;

    /**
     * Set when enableBle starts a connection; disconnectDevice acts only while it is true, and
     * both methods hold this object's lock.
     */
    public boolean connectRequested;

    /**
     * Sent as tsStart in every upgrade status report.
     */
    public long startTime;

    /**
     * Copy of the caller's upgrade request, made by copyFotaInfo; it supplies the firmware id and
     * trace id for detail fetches and reports.
     */
    public DeviceFOTAInfo fotaInfo;

    /**
     * Firmware detail for the current run; its OTA file is set only after a cache hit or a
     * verified download.
     */
    public FirmwareDetailVo firmwareDetail;

    public FotaHandlerBle(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The FOTA statuses already seen; checkStatus is true only for a new one.
     */
    public final Set<FOTAStatusInfo> statuses = new HashSet<>();

    /**
     * Uses HashSet membership, so equal statuses count as the same one.
     */
    @Override
    public boolean checkStatus(FOTAStatusInfo status) {
        return statuses.add(status);
    }

    /**
     * After this, a status that was already seen counts as new again.
     */
    @Override
    public void reset() {
        statuses.clear();
    }

    /**
     * Device from LocalBleControlService, set by queryStatus or startDeviceUpgrade; most later
     * steps dereference it, so they run only after one of those.
     */
    public LocalBleDevice localDevice;

    /**
     * Mesh controller's view of the same device id, used for attribute queries, identity set-up
     * and reconnecting after disconnectDevice.
     */
    public LocalBleDevice meshDevice;

    /**
     * Supplies the net key index that setNodeIdentity sends.
     */
    public MeshNetInfo meshNetInfo;

    /**
     * Created on the first start attempt and reused for every later attempt in the same run.
     */
    public StartCallback startCallback;

    /**
     * Receives the stage-one result from completeStatusQuery or failOta.
     */
    public ICallback<FOTAStatusInfo> statusCallback;

    /**
     * Mesh handler that holds the device token and the mesh session and proxy used during identity
     * set-up.
     */
    public final BindInfoBase bindInfo = uSDKDeviceManager.getSingleInstance().getMeshHandler();

    /**
     * Fires when the run timer started in startOtaSession (firmware timeout in minutes) runs out,
     * ending the upgrade with error 121.
     */
    @Override
    public void timeout() {
        uSDKLogger.d("FOTAHandlerBLE: device<%s> ota timeout!", deviceId);
        finishOta(ErrorUtil.ret2Error(121));
    }

    /**
     * A missing device, mesh net info or mesh device is reported to the callback at once;
     * otherwise stage one starts, over mesh attribute queries for a mesh channel or a direct BLE
     * connection for others.
     */
    @Override
    public void queryStatus(ICallback<FOTAStatusInfo> callback) {
        LocalBleDevice device = findLocalBleDevice();
        if (device == null) {
            uSDKLogger.w("FOTAHandlerBLE: device not found!");
            uSDKError error = ErrorUtil.ret2Error(ERR_CODE_NOT_FOUND);
            error.setDescription("device not found");
            failCallback(callback, error);
            return;
        }
        if (isMeshDevice()) {
            MeshNetInfo meshNetInfo = uSDKDeviceManager.getSingleInstance().getMeshNetInfo();
            if (meshNetInfo == null) {
                uSDKLogger.w("FOTAHandlerBLE: ble mesh net info is null!", deviceId);
                uSDKError error = ErrorUtil.ret2Error(ERR_CODE_NOT_FOUND);
                error.setDescription("ble mesh net info is null!");
                failCallback(callback, error);
                return;
            }
            LocalBleDevice meshDevice = findMeshDevice();
            if (meshDevice == null) {
                uSDKLogger.w("FOTAHandlerBLE: device not found!");
                failCallback(callback, ErrorConst.ERR_INTERNAL.toError());
                return;
            }
            this.meshDevice = meshDevice;
            this.meshNetInfo = meshNetInfo;
        }
        // The mesh fields above are assigned even when this early return is taken.
        if (isOtaRunning()) {
            callback.onSuccess(new FOTAStatusInfo(stateCode, lastError, "", 0));
            return;
        }
        // The fields are assigned before the flow starts because the asynchronous callbacks and
        // notifications read them.
        this.localDevice = device;
        this.statusCallback = callback;
        this.stage = STAGE_ONE;
        this.retryCount = 0;
        if (isMeshDevice()) {
            checkConnectAndQuery();
        } else {
            continueStage();
        }
        resetTimer();
    }

    /**
     * A null request or blank firmware id gives ERR_USDK_INVALID_PARAM; the other checks run in
     * order, and each returns its own error: already running, Bluetooth off, cloud offline, no
     * uSDKDevice, no ability info, function version 1, and then no BLE or mesh device.
     */
    @Override
    public void startDeviceUpgrade(DeviceFOTAInfo info, ICallback<Void> callback) {
        if (info != null && !StringUtil.isNullOrBlank(info.getFirmwareID())) {
            if (isOtaRunning()) {
                failCallback(callback, ErrorConst.ERR_USDK_MODULE_IS_OTAING.toError());
                return;
            }
            if (!BluetoothUtils.isBluetoothIsEnable()) {
                failCallback(callback, ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError());
                return;
            }
            if (CloudControlService.getInstance().getCloudState() != ConnectState.CONNECTED) {
                uSDKLogger.w("FOTAHandlerBLE: ble device<%s> cloud not connected!", deviceId);
                failCallback(callback, ErrorConst.ERR_USDK_CLOUD_OFFLINE.toError());
                return;
            }
            uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
            if (device == null) {
                uSDKError error = ErrorConst.ERR_INTERNAL.toError();
                error.setDescription("FOTAHandlerBLE: uSDKDevice not found by " + deviceId);
                failCallback(callback, error);
                return;
            }
            FOTAAbilityInfo fotaAbilityInfo = device.getFOTAAbilityInfo();
            if (fotaAbilityInfo == null) {
                uSDKLogger.w("FOTAHandlerBLE: ble device<%s> ability info null!", deviceId);
                failCallback(callback, ErrorConst.ERR_USDK_NOT_SEARCH_DEVICE_CAUSE_NOT_OTA.toError());
                return;
            }
            if (fotaAbilityInfo.getFotaFunctionVersion() == 1) {
                uSDKLogger.w("FOTAHandlerBLE: ble device<%s> not supported!", deviceId);
                failCallback(callback, ErrorConst.ERR_USDK_NOT_SUPPORT_SUCH_DEVICE_OTA.toError());
                return;
            }
            LocalBleDevice bleDevice = findLocalBleDevice();
            if (bleDevice == null) {
                uSDKLogger.w("FOTAHandlerBLE: ble device<%s> not found!", deviceId);
                uSDKError error = ErrorUtil.ret2Error(ERR_CODE_NOT_FOUND);
                error.setDescription("ble device<" + deviceId + "> not found!");
                failCallback(callback, error);
                return;
            }
            if (isMeshDevice()) {
                MeshNetInfo meshNetInfo = uSDKDeviceManager.getSingleInstance().getMeshNetInfo();
                if (meshNetInfo == null) {
                    uSDKLogger.w("FOTAHandlerBLE: ble mesh net info is null!", deviceId);
                    uSDKError error = ErrorUtil.ret2Error(ERR_CODE_NOT_FOUND);
                    error.setDescription("ble mesh net info is null!");
                    failCallback(callback, error);
                    return;
                }
                if (findMeshDevice() == null) {
                    uSDKLogger.w("FOTAHandlerBLE: ble mesh device<%s> not found!", deviceId);
                    uSDKError error = ErrorUtil.ret2Error(ERR_CODE_NOT_FOUND);
                    error.setDescription("ble mesh device<" + deviceId + "> not found!");
                    failCallback(callback, error);
                    return;
                }
                this.meshNetInfo = meshNetInfo;
            }
            // Only one caller can win if two calls pass the checks at once; the losing call logs,
            // and its callback is not invoked.
            if (otaRunning.compareAndSet(false, true)) {
                localDevice = bleDevice;
                fotaInfo = copyFotaInfo(info);
                resetTimer();
                // The caller learns only that the run was accepted; later progress goes out
                // through notifyStatusError.
                notifySuccess(callback);
                beginFirmwareFetch();
            } else {
                uSDKLogger.w("FOTAHandlerBLE: start ota concurrence\uff01");
            }
            return;
        }
        failCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
    }

    /**
     * Uses clone(); if that yields null, a new request carrying only the trace id and firmware id
     * is built.
     */
    public final DeviceFOTAInfo copyFotaInfo(DeviceFOTAInfo info) {
        DeviceFOTAInfo copy = info.clone();
        if (copy != null) {
            return copy;
        }
        DeviceFOTAInfo fallback = new DeviceFOTAInfo();
        fallback.setTraceID(info.getTraceID());
        fallback.setFirmwareID(info.getFirmwareID());
        return fallback;
    }

    /**
     * Acts only on a STATUS_CONNECTED event for this device id over the local device's connect
     * type; cancelling the stage timer first keeps restoreStage from failing a connection that
     * succeeded, and the stage picks the next step.
     */
    @Override
    public void onDeviceStatusChanged(String module, String devId, int elementAddr, DeviceStatus status, int reason) {
        uSDKLogger.d("FOTAHandlerBLE: device state change module = %s, devId = %s, elementAddr = %d, state = %s!",
                module, devId, elementAddr, status);
        LocalBleDevice device = findLocalBleDevice();
        if (device == null) {
            uSDKLogger.w("FOTAHandlerBLE: device not found!");
            return;
        }
        if (stage == 0) {
            uSDKLogger.w("FOTAHandlerBLE: stage restore zero!");
            return;
        }
        if (StringUtil.equals(device.getConnectType(), module) && StringUtil.equals(devId, deviceId)
                && status == DeviceStatus.STATUS_CONNECTED) {
            cancelStageTimer();
            int currentStage = stage;
            if (currentStage == STAGE_ONE) {
                sendStartRequest();
            } else if (currentStage == STAGE_TWO) {
                startOtaSession();
            } else {
                uSDKLogger.w("FOTAHandlerBLE: mInvokeState value is illegality!");
            }
        }
    }

    /**
     * otaing 1 with a nonzero errNo ends the run with that error. otaing 0 with errNo 0 queries
     * the version, so in stage two the result reaches sendVersionInfo; errNo 1 registers for
     * connect events again; any other errNo ends the run.
     */
    @Override
    public void onOtaStatusAndData(OTAStatusAndDataDto dto) {
        uSDKLogger.d("FOTAHandlerBLE: notify status and data is %s!", dto);
        if (dto.getOtaing() == 1) {
            if (dto.getErrNo() != 0) {
                finishOta(ErrorUtil.ret2Error(dto.getErrNo()));
            } else {
                uSDKLogger.d("FOTAHandlerBLE: device is OTAing!");
            }
        } else if (dto.getOtaing() == 0) {
            // The control notifier is removed before each otaing-0 branch; the errNo 1 branch adds
            // it back to keep waiting.
            removeControlNotifier();
            if (dto.getErrNo() == 0) {
                sendStartRequest();
            } else if (dto.getErrNo() == 1) {
                addControlNotifier();
            } else {
                finishOta(ErrorUtil.ret2Error(dto.getErrNo()));
            }
        }
    }

    @Override
    public void onOtaProgress(String devId, int status, float progress, int code, String msg) {
        // do nothing
    }

    /**
     * Looked up again on each call, so the result can differ from the cached localDevice.
     */
    public final LocalBleDevice findLocalBleDevice() {
        return (LocalBleDevice) LocalBleControlService.getInstance().getDevice(deviceId);
    }

    public final LocalBleDevice findMeshDevice() {
        return (LocalBleDevice) MeshDeviceController.getInstance().getDevice(deviceId);
    }

    /**
     * Returns 0 when the manager has no device for this id.
     */
    public final int currentChannel() {
        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        if (device == null) {
            return 0;
        }
        return device.getChannel();
    }

    public final boolean isMeshDevice() {
        return DeviceChannel.isBleMesh(currentChannel());
    }

    public final boolean isConnected() {
        return isConnectedState(localDevice);
    }

    /**
     * Relies on enum declaration order: any status declared at or after STATUS_CONNECTED counts as
     * connected.
     */
    public final boolean isConnectedState(LocalBleDevice device) {
        return device.getStatus().ordinal() >= DeviceStatus.STATUS_CONNECTED.ordinal();
    }

    public final void addControlNotifier() {
        // removed first so the notifier is never registered twice
        removeControlNotifier();
        ControlBaseNotifier.getInstance().addNotifier(this);
    }

    /**
     * Prepares the mesh session before the direct BLE connect, which follows identity set-up on
     * both the advertisement path and the timeout path.
     */
    public final void onIdentityDone() {
        bindInfo.prepareMeshSession();
        enterBleWait();
    }

    public final void removeControlNotifier() {
        ControlBaseNotifier.getInstance().rmNotifier(this);
    }

    /**
     * A mesh device that is not connected fails the query at once instead of being connected.
     */
    public final void checkConnectAndQuery() {
        if (!isConnectedState(meshDevice)) {
            failOta(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
        } else {
            queryOtaState();
        }
    }

    /**
     * OTA state 0 leads to reading the versions; state 1 leads to identity set-up and a direct
     * connect; other states get no reply. A failure retries after 300 ms: with retryCount starting
     * at 0, failures 1 to 3 retry and the fourth fails the query.
     */
    public final void queryOtaState() {
        BleMeshBaseDevice device = (BleMeshBaseDevice) meshDevice;
        device.queryAttribute(CMD_OTA_STATE, new ICallback<MeshCmdStateDTO>() {
            @Override
            public void onSuccess(MeshCmdStateDTO response) {
                if (response == null) {
                    uSDKError error = ErrorUtil.ret2Error(ERR_CODE_NOT_FOUND);
                    error.setDescription("cmd ota state is null");
                    failOta(error);
                    uSDKLogger.w("FOTAHandlerBLE: cmd ota state is null!");
                } else if (response.getOtaState() == 0) {
                    fetchDeviceVersion();
                } else if (response.getOtaState() == 1) {
                    prepareMeshIdentity();
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                retryCount++;
                if (retryCount >= 4) {
                    failOta(error);
                } else {
                    uSDKAsyncTask.execute(() -> {
                        queryOtaState();
                    }, 300L, TimeUnit.MILLISECONDS);
                }
            }
        });
    }

    /**
     * The mesh info read here and the whl version read next are both needed to build the version
     * DTO.
     */
    public final void fetchDeviceVersion() {
        BleMeshDevice meshDevice = (BleMeshDevice) this.meshDevice;
        meshDevice.fetchMeshInfo(new ICallback<DeviceVersionInfo>() {
            @Override
            public void onSuccess(DeviceVersionInfo versionInfo) {
                queryWhlVersion(versionInfo);
            }

            @Override
            public void onFailure(uSDKError error) {
                failOta(error);
            }
        });
    }

    public final void queryWhlVersion(DeviceVersionInfo versionInfo) {
        BleMeshBaseDevice meshDevice = (BleMeshBaseDevice) this.meshDevice;
        meshDevice.queryAttribute(CMD_WHL_VERSION, new ICallback<MeshCmdWhlVerDTO>() {
            @Override
            public void onSuccess(MeshCmdWhlVerDTO response) {
                if (response == null) {
                    uSDKError error = ErrorUtil.ret2Error(ERR_CODE_NOT_FOUND);
                    error.setDescription("mesh whlVer is null");
                    failOta(error);
                    uSDKLogger.w("FOTAHandlerBLE: mesh whlVer is null!");
                    return;
                }
                updateVersion(buildVersionDto(versionInfo, response));
            }

            @Override
            public void onFailure(uSDKError error) {
                failOta(error);
            }
        });
    }

    /**
     * Software, hardware and module fields come from the mesh info; the upgrade flags and whl
     * version come from the attribute reply.
     */
    public final FOTAStatusVersionDto buildVersionDto(DeviceVersionInfo versionInfo, MeshCmdWhlVerDTO whlVer) {
        FOTAStatusVersionDto dto = new FOTAStatusVersionDto();
        dto.setSwType(versionInfo.getSoftType());
        dto.setSwVersion(versionInfo.getSoftVer());
        dto.setHwType(versionInfo.getHardType());
        dto.setHwVersion(versionInfo.getHardVer());
        dto.setUpgrade(whlVer.getMachineUpgrade());
        dto.setFwVersion(whlVer.getWhlVer());
        dto.setModuleType(versionInfo.getModuleType());
        dto.setSupportUpgrade(whlVer.getModuleUpgrade());
        return dto;
    }

    /**
     * Converts the DTO into cloud version info and reports it through the local device; the result
     * goes to onUpdateVersionResult. Mesh devices use the local product code as product id, while
     * others use the DTO's firmware type, and the firmware version also serves as the dev version.
     */
    public final void updateVersion(FOTAStatusVersionDto dto) {
        ExtendedDeviceVersionInfo versionInfo = new ExtendedDeviceVersionInfo();
        versionInfo.setModuleType(dto.getModuleType());
        versionInfo.setHardVer(dto.getHwVersion());
        versionInfo.setHardType(dto.getHwType());
        versionInfo.setFirmwareVersion(dto.getFwVersion());
        versionInfo.setSoftType(dto.getSwType());
        versionInfo.setSoftVer(dto.getSwVersion());
        versionInfo.setLastSeenTime(System.currentTimeMillis());
        if (isMeshDevice()) {
            versionInfo.setProductId(localDevice.getProductCode());
        } else {
            versionInfo.setProductId(dto.getFwType());
        }
        versionInfo.setDevVersion(dto.getFwVersion());
        localDevice.reportDeviceVersionV2(versionInfo, error -> onUpdateVersionResult(dto, error));
    }

    /**
     * In stage one, success answers the query with state 100, and failure fails it. In stage two,
     * versionRetry goes 0 to 1 on the first result; results that fail with the counter at 1 to 3
     * are reported again, and the fourth result, or any success, ends the run with RET_USDK_OK.
     * Once the run has timed out, nothing is done here, and in stage 0 results are dropped.
     */
    public final void onUpdateVersionResult(FOTAStatusVersionDto dto, uSDKError error) {
        uSDKLogger.w("FOTAHandlerBLE: update version result %s", error);
        int currentStage = stage;
        if (currentStage == STAGE_ONE) {
            if (error.sameAs(uSDKError.RET_USDK_OK)) {
                completeStatusQuery(new FOTAStatusInfo(100, uSDKError.RET_USDK_OK, "", 0));
            } else {
                failOta(ErrorConst.ERR_USDK_DEVICE_UPDATE_VERSION_FAIL.toError());
            }
            return;
        }
        if (currentStage == STAGE_TWO) {
            versionRetry++;
            if (isTimeout()) {
                uSDKLogger.w("FOTAHandlerBLE: update version already timeout!");
                return;
            }
            // a failed report is retried up to three times, the ota ends either way
            if (versionRetry <= 3 && !error.sameAs(uSDKError.RET_USDK_OK)) {
                updateVersion(dto);
                return;
            }
            finishOta(uSDKError.RET_USDK_OK);
        }
    }

    /**
     * Finds the mesh device if stage one did not, and copies its token to the mesh handler. A
     * blank token means the node identity must be set and its advertisement awaited; otherwise the
     * direct connect starts at once.
     */
    public final void prepareMeshIdentity() {
        if (meshDevice == null) {
            meshDevice = findMeshDevice();
        }
        BleMeshDevice meshDevice = (BleMeshDevice) this.meshDevice;
        bindInfo.setDeviceToken(meshDevice.getDeviceToken());
        if (meshDevice.isMeshProxy()) {
            bindInfo.releaseMeshProxy();
        }
        if (StringUtil.isBlank(meshDevice.getDeviceToken())) {
            setNodeIdentity(meshDevice);
        } else {
            enterBleWait();
        }
    }

    /**
     * The identity request and the identity timer start together, so the timer counts from the
     * request, not from its result; the result resets the session and starts listening for
     * advertisements.
     */
    public final void setNodeIdentity(BleMeshDevice meshDevice) {
        int netKeyIndex = meshNetInfo.getNetKey().getIndex();
        RtkCoreMeshWrapper.getInstance().setCfgNodeIdentity(meshDevice.getSize(), netKeyIndex, rst -> {
            uSDKLogger.d("FOTAHandlerBLE: set cfg node identify result: %s", rst);
            identityValidated.set(false);
            bindInfo.resetMeshSession();
            registerIdentityCallback();
        });
        identityTimer = TimeUtil.timer(IDENTITY_TIMEOUT_SECONDS, TimeUnit.SECONDS, this::resolveBleDevId);
    }

    /**
     * Runs when the identity timer fires. If the local device still has no token, the BLE device
     * id is taken from the formatted device id, and the connect goes ahead either way.
     */
    public final void resolveBleDevId() {
        if (StringUtil.isNullOrBlank(localDevice.getDeviceToken())) {
            updateBleDevId(MacAddressUtil.formatMac(deviceId));
            uSDKLogger.w("FOTAHandlerBLE: identity timeout so try convert to bleDevId!!");
        }
        onIdentityDone();
    }

    /**
     * Each advertisement is checked against the node identity; the first match stores the BLE
     * device id, cancels the timer and starts the connect, and the flags keep onIdentityDone from
     * running twice.
     */
    public final void registerIdentityCallback() {
        RtkScannerWrapper.getInstance().registerIdentityCallback((bleDevId, advAddr, advData) -> {
            if (isIdentityTimeout()) {
                uSDKLogger.w("FOTAHandlerBLE: identity already timeout!");
                return;
            }
            if (identityValidated.get()) {
                uSDKLogger.w("FOTAHandlerBLE: identity already validated!");
                return;
            }
            boolean validated = validateNodeIdentity((BleMeshDevice) meshDevice, advAddr, advData);
            identityValidated.set(validated);
            if (validated) {
                updateBleDevId(bleDevId);
                cancelIdentityTimer();
                onIdentityDone();
            }
        });
    }

    public final boolean validateNodeIdentity(BleMeshDevice meshDevice, byte[] advAddr, byte[] advData) {
        boolean validated = RtkCoreMeshWrapper.getInstance().isNodeIdentifyAdvAddress(meshDevice.getSize(), advAddr, advData);
        uSDKLogger.d("FOTAHandlerBLE: validate node identity result %s", validated);
        return validated;
    }

    /**
     * Reads the volatile field into a local so a concurrent null cannot slip in between the null
     * check and the call.
     */
    public final boolean isIdentityTimeout() {
        Timer timer = identityTimer;
        return timer != null && timer.isTimeout();
    }

    /**
     * Does nothing when the manager has no info for this device id.
     */
    public final void updateBleDevId(final String devId) {
        UHomeDeviceInfo deviceInfo = UHomeDeviceManager.getInstance().getInfoById("", deviceId, "");
        if (deviceInfo != null) {
            deviceInfo.getDeviceInfo().getBleMeshInfo().setBleDevId(devId);
        }
    }

    public final void enterBleWait() {
        enableBle();
        addControlNotifier();
    }

    /**
     * Error 124 when Bluetooth is off fails the query in stage one and ends the run otherwise. The
     * connect result goes to startStageTimer, which starts the 30 s wait for the connect event.
     */
    public final void enableBle() {
        synchronized (this) {
            if (!BluetoothUtils.isBluetoothIsEnable()) {
                uSDKLogger.w("FOTAHandlerBLE: bluetooth adapter is off!");
                if (stage == STAGE_ONE) {
                    failOta(ErrorUtil.ret2Error(124));
                } else {
                    finishOta(ErrorUtil.ret2Error(124));
                }
                return;
            }
            connectRequested = true;
            localDevice.connectDevice(localDevice.isPropertiesLoaded(), this::startStageTimer);
        }
    }

    /**
     * When already connected, the version is queried at once; otherwise the query waits for the
     * connect event, which calls sendStartRequest.
     */
    public final void continueStage() {
        if (isConnected()) {
            sendStartRequest();
        } else {
            enableBle();
            addControlNotifier();
        }
    }

    /**
     * The callback captures the stage at send time, so a reply is handled by that stage's path
     * even if the stage has changed since. In stage one fotaInfo may be null, so an empty trace id
     * is sent.
     */
    public final void sendStartRequest() {
        String traceId = fotaInfo != null ? fotaInfo.getTraceID() : "";
        VersionCallback callback = new VersionCallback(stage, this);
        localDevice.queryVersion(60, traceId, callback);
    }

    /**
     * Disconnects only a connection this handler asked for; a mesh device is then reconnected over
     * mesh, and the handler's token is cleared.
     */
    public final void disconnectDevice() {
        synchronized (this) {
            if (!connectRequested) {
                return;
            }
            connectRequested = false;
            localDevice.disconnect(code -> uSDKLogger.d("FOTAHandlerBLE: device<%s> disconnect by self!", deviceId));
            if (isMeshDevice() && meshDevice != null) {
                meshDevice.connectDevice(meshDevice.isPropertiesLoaded(),
                        code -> uSDKLogger.d("FOTAHandlerBLE: device<%s> reconnect mesh device!", deviceId));
                bindInfo.setDeviceToken(null);
            }
        }
    }

    /**
     * Upgrade status 1 means the device is mid-upgrade, so the query is answered with state 105
     * and the firmware details; status 0 reports the version, which answers with state 100 through
     * onUpdateVersionResult; other values get no reply.
     */
    public final void onUpgradeStatusDto(FOTAStatusVersionDto versionDto) {
        if (versionDto.getUpgradeStatus() == 1) {
            FOTAStatusInfo info = new FOTAStatusInfo(105, uSDKError.RET_USDK_OK, "", 0);
            info.setTraceId(versionDto.getTraceId());
            info.setFirmwareId(versionDto.getFwId());
            info.setConnectionState(localDevice.getStatus());
            info.setFirmwareType(versionDto.getFwType());
            info.setFirmwareVersion(versionDto.getFwVersion());
            completeStatusQuery(info);
        } else if (versionDto.getUpgradeStatus() == 0) {
            updateVersion(versionDto);
        }
    }

    /**
     * A null or zero canOta ends the run with the device's errNo. Each accept increments otaStep,
     * so state 105 is notified only for the first, and later attempts skip creating the run timer.
     */
    public final void onStartResp(BleOtaStartRespDto response) {
        Integer canOta = response.getCanOta();
        if (canOta != null && canOta != 0) {
            if (otaStep == STAGE_ONE) {
                stateCode = 105;
                notifyStatusError(105, lastError = uSDKError.RET_USDK_OK);
            }
            otaStep++;
        } else {
            finishOta(ErrorUtil.ret2Error(response.getErrNo()));
        }
    }

    /**
     * startTime is set before the first report so that every report carries it.
     */
    public final void beginFirmwareFetch() {
        startTime = System.currentTimeMillis();
        stateCode = 102;
        notifyStatusError(102, lastError = uSDKError.RET_USDK_OK);
        fetchFirmwareDetail(new DetailCallback(this));
    }

    /**
     * Stage-timer callback: no connect event came within 30 s; stage one fails the query, and
     * stage two ends the run with a connect failure.
     */
    public final void restoreStage() {
        if (stage == 0) {
            uSDKLogger.w("FOTAHandlerBLE: stage restore zero!");
        } else {
            cancelStageTimer();
            uSDKError error = ErrorConst.ERR_USDK_DEVICE_CONNECT_FAIL.toError();
            if (stage == STAGE_ONE) {
                failOta(error);
            } else {
                finishOta(error);
            }
        }
    }

    /**
     * Registered only during stage two; adapter state 1 ends the run with error 124, and other
     * states are ignored.
     */
    @Override
    public void notifyBtStateChanged(int stateCode) {
        uSDKLogger.d("FOTAHandlerBLE: ble state = %d changed!", stateCode);
        if (stateCode == 1) {
            finishOta(ErrorUtil.ret2Error(124));
        }
    }

    /**
     * A connect event is acted on only once stage is nonzero, so the stage is set before the
     * connection is started. The control notifier is registered once the connection is started.
     */
    public final void startStageTwo() {
        stage = STAGE_TWO;
        if (isMeshDevice()) {
            prepareMeshIdentity();
        } else {
            resumeStageOne();
        }
        addControlNotifier();
        BtStateNotifier.getInstance().addNotifier(this);
    }

    /**
     * Non-mesh stage-two path: if connected, the session starts now; otherwise the connect event
     * calls startOtaSession, because stage is two.
     */
    public final void resumeStageOne() {
        if (isConnected()) {
            startOtaSession();
        } else {
            enableBle();
        }
    }

    /**
     * The first attempt creates the StartCallback and starts the run timer from the firmware
     * timeout in minutes; later attempts end the run if that timer has expired. The listener
     * registration lets device OTA notifications reach onOtaStatusAndData.
     */
    public final void startOtaSession() {
        localDevice.setOtaInProgress(true);
        if (otaStep == STAGE_ONE) {
            startCallback = new StartCallback(this);
            startTimer(firmwareDetail.getTimeout(), TimeUnit.MINUTES);
        } else {
            if (isTimeout()) {
                uSDKLogger.w("FOTAHandlerBLE: already timeout!");
                finishOta(ErrorUtil.ret2Error(121));
                return;
            }
        }
        BleNotifier.getInstance().addListener(this);
        BleOtaStartReqDto dto = new BleOtaStartReqDto();
        dto.setFwSrc(firmwareDetail.getPackType());
        dto.setFwId(firmwareDetail.getFwId());
        dto.setSize(firmwareDetail.getSize());
        dto.setTraceId(fotaInfo.getTraceID());
        dto.setDigest(firmwareDetail.getDigest());
        dto.setDigestAlg(firmwareDetail.getDigestAlg());
        dto.setTargetFile(firmwareDetail.getOtaFile().getAbsolutePath());
        // The timeout in minutes times 60; a timeout of 15 gives 900.
        dto.setOtaMode(firmwareDetail.getTimeout() * 60);
        if (pendingReq != null) {
            pendingReq.cancel();
        }
        pendingReq = localDevice.startDeviceBleOtaV2(dto, startCallback);
    }

    /**
     * Also used for non-error states with RET_USDK_OK; the cloud report goes first, then local
     * listeners get the same state.
     */
    public final void notifyStatusError(int stateCode, uSDKError error) {
        reportStatus(stateCode, error.getCode());
        localDevice.notifyFotaStatus(new FOTAStatusInfo(stateCode, error, "", 0));
    }

    /**
     * A zero upgrade errNo reports the new version, which then ends the run through
     * onUpdateVersionResult; any other errNo ends the run at once, also with RET_USDK_OK.
     */
    public final void sendVersionInfo(FOTAStatusVersionDto dto) {
        if (dto.getUpgradeErrNo() == ErrorConst.RET_USDK_OK.getErrorId()) {
            updateVersion(dto);
        } else {
            finishOta(uSDKError.RET_USDK_OK);
        }
    }

    /**
     * Reached only after DetailCallback has used up its retries.
     */
    public final void onQueryDetailError(uSDKError error) {
        uSDKLogger.d("FOTAHandlerBLE: query fw detail error = %s", error);
        finishOta(ErrorConst.ERR_USDK_QUERY_FW_DETAIL_INFO_FAIL.toError());
    }

    /**
     * A cached file for the URL skips the download and signature check and goes straight to stage
     * two.
     */
    public final void onFirmwareDetail(FirmwareDetail detail) {
        firmwareDetail = new FirmwareDetailVo(detail);
        String url = detail.getUrl();
        File file = FotaManager.getEncodedFile(url);
        if (file != null && file.exists()) {
            uSDKLogger.d("FOTAHandlerBLE: find ota file: %s from cache dir!", file.getName());
            firmwareDetail.setOtaFile(file);
            startStageTwo();
            return;
        }
        downloadPackage(url, new PackageCallback(url, this));
    }

    /**
     * In stage one, the connection is also dropped and stage reset to 0 so later connect events
     * are ignored; in stage two only the callback is answered and the flag cleared.
     */
    public final void completeStatusQuery(FOTAStatusInfo info) {
        ICallback<FOTAStatusInfo> callback = statusCallback;
        if (callback != null) {
            callback.onSuccess(info);
        }
        localDevice.setOtaInProgress(false);
        if (stage == STAGE_ONE) {
            disconnectDevice();
            removeControlNotifier();
            stage = 0;
        }
    }

    /**
     * Same shape as completeStatusQuery, but it reports a failure.
     */
    public final void failOta(uSDKError error) {
        failCallback(statusCallback, error);
        localDevice.setOtaInProgress(false);
        if (stage == STAGE_ONE) {
            disconnectDevice();
            removeControlNotifier();
            stage = 0;
        }
    }

    /**
     * A null callback is skipped.
     */
    public final <T> void failCallback(ICallback<T> callback, uSDKError error) {
        if (callback != null) {
            callback.onFailure(error);
        }
    }

    public final void notifySuccess(ICallback<Void> callback) {
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * Resets every per-run field so the next startDeviceUpgrade can claim otaRunning.
     * disconnectDevice runs before connectRequested is cleared, because it returns early when the
     * flag is false.
     */
    public final void cleanup() {
        cancel();
        localDevice.setOtaInProgress(false);
        disconnectDevice();
        otaRunning.set(false);
        otaStep = STAGE_ONE;
        stage = 0;
        versionRetry = 0;
        connectRequested = false;
        removeControlNotifier();
        BtStateNotifier.getInstance().removeNotifier(this);
        BleNotifier.getInstance().removeListener(this);
        RtkScannerWrapper.getInstance().removeIdentityCallback();
    }

    /**
     * Deletes the downloaded files for the firmware URL.
     */
    public final void clearOtaCache() {
        FotaManager.deleteOtaFiles(firmwareDetail.getUrl());
    }

    /**
     * State 0 carries the final error to cloud and listeners before cleanup; the cached package is
     * deleted only after success and kept otherwise.
     */
    public final void finishOta(uSDKError error) {
        notifyStatusError(0, error);
        cleanup();
        if (error.sameAs(ErrorConst.RET_USDK_OK)) {
            clearOtaCache();
            uSDKLogger.d("FOTAHandlerBLE: clean ota cache file!");
        }
    }

    public boolean isOtaRunning() {
        return otaRunning.get();
    }

    /**
     * Values are sent as strings; timeout is "0" until the firmware detail is known, and nothing
     * is sent unless the local device id matches this handler's id.
     */
    public final void reportStatus(int state, int resultCode) {
        UpgradeStatusReport report = new UpgradeStatusReport();
        report.resCode = String.valueOf(resultCode);
        report.status = String.valueOf(state);
        report.fwId = fotaInfo.getFirmwareID();
        report.upgradeType = "1";
        report.timeout =
            firmwareDetail != null ? String.valueOf(firmwareDetail.getTimeout()) : "0";
        report.tsCurrent = System.currentTimeMillis();
        report.tsStart = startTime;
        report.traceId =
            StringUtil.isNullOrBlank(fotaInfo.getTraceID()) ? "" : fotaInfo.getTraceID();
        if (StringUtil.equals(localDevice.getDevId(), deviceId)) {
            localDevice.reportUpgradeStatus(report);
        } else {
            uSDKLogger.w("FOTAHandlerBLE: device id are not the same, deviceId = %s", deviceId);
        }
    }

    public final void fetchFirmwareDetail(ICallback<FirmwareDetail> callback) {
        localDevice.getFirmwareDetail(fotaInfo.getFirmwareID(), callback);
    }

    /**
     * The callback receives a pair: the first file is checked against the digest, and the second
     * becomes the OTA file.
     */
    public final void downloadPackage(String url, ICallback<FilePair> callback) {
        FotaManager.downloadAndDecode(url, firmwareDetail.getKey(), firmwareDetail.getKeyAlg(),
            firmwareDetail.getSize(), callback);
    }

    /**
     * Its result is compared with the firmware digest in PackageCallback.
     */
    public final String computeFileSign(File file, FirmwareDetailVo detail) {
        return Encrypt.sign(
            file, detail.getKey(), detail.getKeyAlg(), detail.getSize(), detail.getDigestAlg());
    }

    /**
     * Only a successful connect marks the device as in OTA, but the timer starts either way, so a
     * failed connect ends through restoreStage after 30 s. The double check on the volatile field
     * keeps two results from creating two timers.
     */
    public final void startStageTimer(ErrorConst result) {
        if (result == ErrorConst.RET_USDK_OK) {
            localDevice.setOtaInProgress(true);
        }
        if (stageTimer == null) {
            synchronized (this) {
                if (stageTimer == null) {
                    stageTimer = TimeUtil.timer(STAGE_TIMEOUT_SECONDS, TimeUnit.SECONDS, this::restoreStage);
                }
            }
        }
    }

    /**
     * The field is always nulled, so the next connect creates a fresh timer.
     */
    public final void cancelStageTimer() {
        Timer timer = stageTimer;
        if (timer != null && timer.isTicking()) {
            timer.cancel();
        }
        stageTimer = null;
    }

    /**
     * The field is cleared only while the timer is ticking; after it fires, the old timer stays,
     * so isIdentityTimeout keeps returning true.
     */
    public final void cancelIdentityTimer() {
        Timer timer = identityTimer;
        if (timer != null && timer.isTicking()) {
            timer.cancel();
            identityTimer = null;
        }
    }

    /**
     * The same instance is passed to each retry, so retryCount persists: failures 1 to 3 fetch
     * again after a delay of 1, and the fourth reports onQueryDetailError.
     */
    public static class DetailCallback extends BaseRefCallback<FotaHandlerBle, FirmwareDetail> {

        public int retryCount;

        public DetailCallback(FotaHandlerBle object) {
            super(object);
        }

        @Override
        public void onSuccess(FotaHandlerBle handler, FirmwareDetail response) {
            handler.onFirmwareDetail(response);
        }

        @Override
        public void onFailure(FotaHandlerBle handler, uSDKError error) {
            if (++retryCount >= 4) {
                handler.onQueryDetailError(error);
            } else {
                uSDKAsyncTask.execute(() -> {
                    handler.fetchFirmwareDetail(DetailCallback.this);
                }, 1L);
            }
        }
    }

    public static class PackageCallback extends BaseRefCallback<FotaHandlerBle, FilePair> {

        public String url;

        public PackageCallback(String url, FotaHandlerBle handler) {
            super(handler);
            this.url = url;
        }

        /**
         * The signature of the first file must equal the firmware digest; then the second file
         * becomes the OTA file and stage two starts, and a mismatch ends the run with a package
         * validation error.
         */
        @Override
        public void onSuccess(FotaHandlerBle handler, FilePair response) {
            File packFile = response.getFirst();
            String sign = handler.computeFileSign(packFile, handler.firmwareDetail);
            if (StringUtil.equals(sign, handler.firmwareDetail.getDigest())) {
                handler.firmwareDetail.setOtaFile(response.getSecond());
                handler.startStageTwo();
            } else {
                handler.finishOta(ErrorConst.ERR_USDK_DEVICE_OTA_PKG_VALIDATE_FAIL.toError());
            }
        }

        @Override
        public void onFailure(FotaHandlerBle handler, uSDKError error) {
            handler.finishOta(error);
        }
    }

    /**
     * Success passes the device's reply to onStartResp, and any failure ends the run with that
     * error.
     */
    public static class StartCallback
        extends BaseTimerRefCallback<FotaHandlerBle, BleOtaStartRespDto> {

        public StartCallback(FotaHandlerBle object) {
            super(object);
        }

        @Override
        public void onSuccess(FotaHandlerBle handler, BleOtaStartRespDto response) {
            handler.onStartResp(response);
        }

        @Override
        public void onFailure(FotaHandlerBle handler, uSDKError error) {
            handler.finishOta(error);
        }
    }

    /**
     * In stage one, results go to the status query handlers. In stage two, a result after the run
     * timer has expired is dropped, and a failure ends the run with RET_USDK_OK.
     */
    public static class VersionCallback
        extends BaseRefCallback<FotaHandlerBle, FOTAStatusVersionDto> {

        public final int stage;

        public VersionCallback(int stage, FotaHandlerBle handler) {
            super(handler);
            this.stage = stage;
        }

        @Override
        public void onSuccess(FotaHandlerBle handler, FOTAStatusVersionDto response) {
            if (stage == STAGE_ONE) {
                handler.onUpgradeStatusDto(response);
            } else {
                if (handler.isTimeout()) {
                    uSDKLogger.w("FOTAHandlerBLE: ota is already timeout!");
                } else {
                    handler.sendVersionInfo(response);
                }
            }
        }

        @Override
        public void onFailure(FotaHandlerBle object, uSDKError error) {
            if (stage == STAGE_ONE) {
                object.failOta(error);
            } else {
                if (object.isTimeout()) {
                    uSDKLogger.w("FOTAHandlerBLE: ota is already timeout!");
                } else {
                    object.finishOta(uSDKError.RET_USDK_OK);
                }
            }
        }
    }
}
