/*
 * Runs a two-stage firmware update for a local Bluetooth LE device. Stage one (getFotaInfo) reads
 * the device's OTA info, reports its versions, fetches FOTA info from the cloud and gets a
 * firmware file whose signature matches. Stage two (cancelUpgrade) records the start with the
 * cloud, sends the start command, follows progress events, and searches for the device again to
 * run a resumed pass. The running flag lets only one stage run at a time, and each stage starts a
 * superclass timer whose expiry ends it; handlers check isTimeout so they drop late replies. The
 * ending paths notifyFotaSuccess, notifyFotaFailure, onOtaFailed and reportStatus all call
 * release, which clears the shared state and unregisters this instance everywhere.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.Encrypt;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.common.util.TimeUtil;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.response.CommonResponse;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.handler.ControlBaseNotifier;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.search.api.SearchManager;
import com.galdarix.uhome.usdk.base.api.BaseTimerRefCallback;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.handler.BtStateNotifier;
import com.galdarix.uhome.usdk.base.handler.IBtStateNotifier;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import app.device.session.DeviceListener3;
import app.listener.DeviceStatusListener;
import app.localdevice.LocalBleDevice;
import app.localdevice.OtaEventListener;
import app.cloud.DeviceVersionInfo;
import app.ota.BleOtaInfoDto;
import app.ota.BleOtaStartReqDto;
import app.ota.FOTAStatusVersionDto;
import app.ota.GetBleOtaInfoDto;
import ble.handler.BleNotifier;
import ota.FotaManager;
import usdk.callbacks.FotaController;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance acts as listener for several notifiers: BtStateNotifier, BleNotifier, SearchManager
 * and ControlBaseNotifier. Each of them gets this same object, and release removes it from all of
 * them.
 */
public final class BleOtaManager extends FOTAStatusTracker implements FotaController,
        OtaEventListener, IBtStateNotifier, DeviceListener3, DeviceStatusListener {

    /**
     * Used as seconds for the stage-two timer when the FOTA info gives no positive timeout
     * interval.
     */
    public static final int DEFAULT_OTA_TIMEOUT = 500;

    /**
     * Set by compareAndSet when either stage starts and cleared only in release, so a call made
     * while a stage runs is refused or dropped.
     */
    public final AtomicBoolean running = new AtomicBoolean();

    /**
     * Both stage and each OtaStageCallback hold one of these values; release sets stage to -1,
     * which timeout() ignores.
     */
    public static final int STAGE_ONE = 1;
    public static final int STAGE_TWO = 2;
    public static final int STAGE_NONE = 0;
    /**
     * Length of the stage-one timer started in getFotaInfo; it covers the version report, the
     * cloud query and any firmware download.
     */
    public static final int STAGE_TIMEOUT_SECONDS = 60;

    public int stage;

    public volatile LocalBleDevice device;
    public ICallback<FOTAInfo> infoCallback;
    public ICallback<Void> completeCallback;
    /**
     * Set by FotaInfoCallback and cleared when getFotaInfo starts. Release does not clear it, so
     * cancelUpgrade works from what the last stage one left.
     */
    public volatile BleOtaInfoDto fotaInfo;

    /**
     * The device's OTA info from the stage-two command reply; onOtaProgress overwrites its session
     * when the device reports a different one.
     */
    public GetBleOtaInfoDto otaInfo;

    /**
     * Time of the last startSearch; onBleDeviceFound ignores matches that arrive within
     * SEARCH_DELAY_MS of it.
     */
    public long searchStartTime;

    /**
     * Last status from onOtaState, reset to -1 by release; handleOtaInfo treats 0 as the signal to
     * report versions and finish instead of transferring again.
     */
    public int lastStatus = -1;

    /**
     * Set by awaitDeviceAdd so release knows to clear the connect callback and leave
     * ControlBaseNotifier.
     */
    public boolean controlNotifierRegistered;
    /**
     * Error code that OtaStageCallback retries, just like -1.
     */
    public static final int RETRY_ERROR_CODE = -23102;
    /**
     * Stage-two passes since release: 1 on the first pass, 2 or more after search found the device
     * again. Above 1, the command type is 1, the device's session is reused, the cloud request is
     * skipped and start replies are ignored.
     */
    public int sessionCount;
    /**
     * Set by the first start reply so that release closes the device connection through
     * closeOtaSession.
     */
    public boolean startAckReceived;

    /**
     * Lets only the first matching search result after each startSearch go on.
     */
    public final AtomicBoolean searchTriggered = new AtomicBoolean();

    /**
     * Firmware id that, together with upgrade status 1, makes queryVersionV6 end with
     * STATUS_NO_FIRMWARE.
     */
    public static final String UNKNOWN_VERSION = "0000000000000000";

    public static final int SEARCH_DELAY_MS = 2000;

    /**
     * Status values passed as retCode to reportStatus: expiry of the stage-two timer, a bad
     * progress status or a resumed-pass stage error, Bluetooth state 1, and no firmware.
     */
    public static final int STATUS_TIMEOUT = 121;

    public static final int STATUS_OTA_ERROR = 123;

    public static final int STATUS_BLE_CLOSED = 124;

    public static final int STATUS_NO_FIRMWARE = 126;

    /**
     * Device may be null; checkBleReady then refuses both stages with ERR_USDK_DEVICE_NOT_LOCAL.
     */
    public BleOtaManager(LocalBleDevice device) {
        this.device = device;
    }

    @Override
    public boolean isUpdating() {
        return running.get();
    }

    /**
     * Starts stage two from the FOTA info that stage one left. It refuses when that info is
     * missing, when no update is needed, or when the protocol version is above 5. Each refusal
     * goes through failCallback, so a null callback is allowed.
     */
    @Override
    public void cancelUpgrade(ICallback<Void> callback) {
        ErrorConst error = checkBleReady();
        if (error != ErrorConst.RET_USDK_OK) {
            failCallback(callback, error);
            return;
        }

        if (fotaInfo == null) {
            failCallback(callback, ErrorConst.ERR_USDK_FOTA_INFO_IS_NULL);
            return;
        }

        if (!fotaInfo.isNeedFota()) {
            failCallback(callback, ErrorConst.ERR_USDK_DONT_NEED_FOTA);
            return;
        }

        if (SDKUtils.convert2Int(device.getProtocolVers()) > 5) {
            failCallback(callback, ErrorConst.ERR_USDK_NOT_SUPPORT_SUCH_DEVICE_OTA);
            return;
        }

        // The get reports busy to the caller; the compareAndSet catches a race between the check
        // and the set, and in that case the caller gets no answer.
        if (running.get()) {
            failCallback(callback, ErrorConst.ERR_USDK_MODULE_IS_OTAING);
            return;
        }

        if (!running.compareAndSet(false, true)) {
            return;
        }

        clearIfNotEmpty();
        stage = STAGE_TWO;
        completeCallback = callback;

        // Example: timeoutInterval 10 gives 600 seconds; 0 or a negative value keeps 500.
        int timeoutSecond = DEFAULT_OTA_TIMEOUT;
        int timeoutInterval = fotaInfo.getTimeoutInterval();
        if (timeoutInterval > 0) {
            timeoutSecond = timeoutInterval * 60;
        }

        uSDKLogger.d("Ble ota: OTA start timeout = %d s", timeoutSecond);

        startTimer(timeoutSecond);

        enterOtaMode();
    }

    @Override
    public void setListener(LocalBleDevice device) {
        this.device = device;
    }

    /**
     * Stage one. It calls the callback directly, so callback must not be null. It accepts only BLE
     * door-lock channels on connected or ready devices, and it reports busy while the superclass
     * timer is ticking.
     */
    @Override
    public void getFotaInfo(ICallback<FOTAInfo> callback) {
        ErrorConst error = checkBleReady();
        if (error != ErrorConst.RET_USDK_OK) {
            callback.onFailure(error.toError());
            return;
        }

        if (!DeviceChannel.isBleDoorLock(device.getChannel())) {
            callback.onFailure(ErrorConst.ERR_USDK_BLE_OPERATION_NOT_SUPPORT.toError());
            return;
        }

        if (device.getStatus() != DeviceStatus.STATUS_CONNECTED
                && device.getStatus() != DeviceStatus.STATUS_READY) {
            callback.onFailure(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        if (isTicking()) {
            uSDKLogger.d("Ble ota: device is checking!");
            callback.onFailure(ErrorConst.ERR_USDK_DEVICE_IS_BUSY.toError());
            return;
        }

        if (!running.compareAndSet(false, true)) {
            return;
        }

        clearIfNotEmpty();
        // Dropping the old info means a failure in this run cannot leave stale data for
        // cancelUpgrade.
        if (fotaInfo != null) {
            fotaInfo = null;
        }

        stage = STAGE_ONE;
        infoCallback = callback;

        startTimer(STAGE_TIMEOUT_SECONDS, TimeUnit.SECONDS);

        enableBleOta();
    }


    /**
     * The Bluetooth-state listener is added before the command goes out, so a state change while
     * the command is in flight already ends the run through notifyBtStateChanged.
     */
    public final void enableBleOta() {
        BtStateNotifier.getInstance().addNotifier(this);
        device.setOtaInProgress(true);
        getBleOtaInfo();
    }

    /**
     * Checks run in order: SDK started, Bluetooth enabled, device present. The first failing check
     * decides the error.
     */
    public final ErrorConst checkBleReady() {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            return ErrorConst.ERR_USDK_UNSTARTED;
        }

        boolean bluetoothIsEnable = BluetoothUtils.isBluetoothIsEnable();
        if (!bluetoothIsEnable) {
            uSDKLogger.w("Ble ota: bluetooth not Enabled or not support ble");
            return ErrorConst.ERR_USDK_BLE_NOT_OPEN;
        }

        if (device == null) {
            uSDKLogger.w("Ble ota: local BLE device not exist!");
            return ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL;
        }

        return ErrorConst.RET_USDK_OK;
    }

    /**
     * Receives the cloud FOTA info in stage one and either finishes at once or moves on to making
     * the firmware file ready.
     */
    public static class FotaInfoCallback
            extends BaseTimerRefCallback<BleOtaManager, FOTAInfo> {

        public FotaInfoCallback(BleOtaManager manager) {
            super(manager);
        }

        @Override
        public void onSuccess(BleOtaManager manager, FOTAInfo fotaInfo) {
            // Stored before branching because computeFileSign and the download callback read the
            // key, algorithms, size and digest from this field.
            manager.fotaInfo = new BleOtaInfoDto(fotaInfo);
            if (!fotaInfo.isNeedFOTA()) {
                manager.notifyFotaSuccess(fotaInfo);
			} else {
                manager.downloadOrLoadFirmware(fotaInfo.getUpgradePackageURL());
            }
        }

        @Override
        public void onFailure(BleOtaManager manager, uSDKError error) {
            // A failure reason of "-40004" repeats the cloud query with this same callback, as
            // often as that reason returns; any other failure ends stage one.
            if (error.getFailureReason().equals(String.valueOf(-40004))) {
                manager.fetchFotaInfo(this);
            } else {
                manager.notifyFotaFailure(error);
            }
        }
    }

    /**
     * Carries its own stage, so one class handles the command reply of both stages; a retry reuses
     * the object, which keeps the stage.
     */
    public static class OtaStageCallback
            extends BaseTimerRefCallback<BleOtaManager, GetBleOtaInfoDto> {

        public int stage;

        public OtaStageCallback(BleOtaManager manager) {
            super(manager);
        }

        public void setStage(int stage) {
            this.stage = stage;
        }

        @Override
        public void onSuccess(BleOtaManager manager, GetBleOtaInfoDto info) {

            uSDKLogger.d("Ble ota: stage = %d ota info = %s", stage, info);

            // On success, stage one reports the device versions, while stage two checks the OTA
            // info and goes on to start the transfer.
            if (stage == STAGE_ONE) {
                manager.sendPackageInfo(info);
            } else if (stage == STAGE_TWO) {
                manager.handleOtaInfo(info);
            }
        }

        @Override
        public void onFailure(BleOtaManager manager, uSDKError error) {
            if (stage == STAGE_ONE) {
                onStageOneFailure(manager, error);
            } else if (stage == STAGE_TWO) {
                onStageTwoFailure(manager, error);
            }
        }

        /**
         * Code -1 or RETRY_ERROR_CODE resends the stage-one command 3 seconds later with this same
         * callback, keeping no retry count; other codes end stage one.
         */
        public void onStageOneFailure(BleOtaManager manager, uSDKError error) {
            if (error.getCode() == -1 || error.getCode() == RETRY_ERROR_CODE) {
                retryStageOne(manager);
            } else {
                manager.notifyFotaFailure(error);
            }
        }

        public void retryStageOne(BleOtaManager manager) {
            uSDKAsyncTask.execute(() -> manager.sendStage(OtaStageCallback.this), 3,
                    TimeUnit.SECONDS);
        }

        /**
         * Errors that are not retried go to onStageError, which handles the first pass and resumed
         * passes differently.
         */
        public void onStageTwoFailure(BleOtaManager manager, uSDKError error) {
            if (error.getCode() == -1 || error.getCode() == RETRY_ERROR_CODE) {
                retryStageTwo(manager);
            } else {
                manager.onStageError(error);
            }
        }

        public void retryStageTwo(BleOtaManager manager) {
            uSDKAsyncTask.execute(() -> manager.sendStageData(OtaStageCallback.this), 3,
                    TimeUnit.SECONDS);
        }
    }

    /**
     * Stage-one command; stage two uses sendStageData, which picks a command type from
     * sessionCount.
     */
    public final void sendStage(OtaStageCallback callback) {
        device.sendCommand(callback);
    }

    /**
     * fileName holds the download URL so a failed download can be repeated.
     */
    public static class FirmwareDownloadCallback
            extends BaseTimerRefCallback<BleOtaManager, File> {
        public String fileName;

        public FirmwareDownloadCallback(String fileName, BleOtaManager manager) {
            super(manager);
            this.fileName = fileName;
        }

        @Override
        public void onSuccess(BleOtaManager manager, File file) {
            // Verified the same way as a cached file in downloadOrLoadFirmware; on a mismatch the
            // file is not stored and stage one fails.
            String sign = manager.computeFileSign(file);
            if (StringUtil.equals(sign, manager.fotaInfo.getDigest())) {
                manager.fotaInfo.setOtaFile(file);
                manager.notifyFotaSuccess(manager.fotaInfo.getFotaInfo());
            } else {
                manager.notifyFotaFailure(ErrorConst.ERR_USDK_DEVICE_OTA_PKG_VALIDATE_FAIL.toError());
            }
        }

        @Override
        public void onFailure(BleOtaManager manager, uSDKError error) {
            // Every download failure starts the same download again with this callback.
            manager.downloadFirmware(fileName, this);
        }
    }

    public final void fetchFotaInfo(ICallback<FOTAInfo> callback) {
        device.getFotaInfo(65, callback);
    }

    /**
     * A cached encoded file is used only when its signature equals the cloud digest; with no
     * cached file or a mismatch, the URL is downloaded.
     */
    public final void downloadOrLoadFirmware(String url) {
        File file = FotaManager.getEncodedFile(url);
        if (file != null) {
            String digest = computeFileSign(file);
            if (StringUtil.equals(digest, fotaInfo.getDigest())) {
                uSDKLogger.d("Ble ota: find ota file: %s from cache dir!", file.getName());
                fotaInfo.setOtaFile(file);
                notifyFotaSuccess(fotaInfo.getFotaInfo());
                return;
            }
        }

        downloadFirmware(url, new FirmwareDownloadCallback(url, this));
    }

    public final void downloadFirmware(String url, ICallback<File> callback) {
        FotaManager.downloadFile(url, callback);
    }

    /**
     * Signs the file with the key, key algorithm, size and digest algorithm from fotaInfo, so
     * fotaInfo must be set first.
     */
    public final String computeFileSign(File file) {
        return Encrypt.sign(file
                , fotaInfo.getKey()
                , fotaInfo.getKeyAlg()
                , fotaInfo.getSize()
                , fotaInfo.getDigestAlg());
    }

    public final void getBleOtaInfo() {
        OtaStageCallback callback = new OtaStageCallback(this);
        callback.setStage(STAGE_ONE);
        sendStage(callback);
    }

    /**
     * Needs otaInfo from handleOtaInfo and a fotaInfo with an OTA file. The key length is the
     * character count of the key string, so a 16-character key gives 16.
     */
    public final void sendStartOtaCmd(BleOtaStartReqDto request) {
        request.setSecurityKey(otaInfo.getAppKey());
        BleOtaInfoDto bleOtaInfoDto = fotaInfo;
        request.setTargetFile(bleOtaInfoDto.getOtaFile().getAbsolutePath());
        request.setKey(bleOtaInfoDto.getKey());
        request.setKeyAlg(bleOtaInfoDto.getKeyAlg());
        request.setKeyLen(bleOtaInfoDto.getKey().length());
        device.startDeviceBleOta(request, error -> {
            if (isTimeout()) {
                uSDKLogger.w("Ble ota: start ota resp already timeout!");
                return;
            }

            // On a resumed pass the start reply is ignored, so the listener added on the first
            // pass stays in place.
            if (sessionCount > 1) {
                uSDKLogger.d("Ble ota: start ota resp fragment no care!");
                return;
            }

            startAckReceived = true;

            if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                // OTA events are registered only after an OK reply. A timeout reply is only logged
                // and leaves the stage to the timer; any other error ends the run.
                BleNotifier.getInstance().addListener(this);
            } else if (error.sameAs(ErrorConst.ERR_USDK_TIMEOUT)) {
                uSDKLogger.w("Ble ota: start ota resp error %s", error);
            } else {
                onOtaFailed(error);
            }
        });
    }

    public final void sendStartOta() {

        if (isTimeout()) {
            uSDKLogger.w("Ble ota: Start BLE OTA already timeout!");
            return;
        }

        final BleOtaStartReqDto request = new BleOtaStartReqDto();
        request.setDataFormat(device.getDefaultModuleId());

        // A resumed pass reuses the session and resume value the device reported and skips the
        // cloud. A first pass makes a random unsigned 16-bit session with resume 0 and records it
        // with the cloud first.
        if (sessionCount > 1) {
            request.setSession(otaInfo.getSession());
            request.setOtaResume(otaInfo.getOtaResume());
            sendStartOtaCmd(request);
        } else {
            final int serialNumber = SDKUtils.getUnsigned16();
            uSDKLogger.d("Ble ota: sdk crate session is " + serialNumber + " !");
            request.setSession(serialNumber);
            request.setOtaResume(0);

            uploadStartRequest(request, serialNumber);
        }
    }

    /**
     * Records the start with the cloud, sending the session as "sn". A successful response calls
     * notifySuccess and then sends the start command; an unsuccessful response or a transport
     * error goes to handleCloudError.
     */
    public final void uploadStartRequest(BleOtaStartReqDto request, int serialNumber) {

        Map<String, Object> params = new HashMap<>(8);

        params.put("deviceId", otaInfo.getDevId());
        params.put("sn", serialNumber);
        params.put("typeId", device.getUplusId());
        params.put("fwType", fotaInfo.getFotaInfo().getModel());
        params.put("softVer", fotaInfo.getFotaInfo().getNewVersion());
        params.put("url", fotaInfo.getFotaInfo().getUpgradePackageURL());
        params.put("timeout", fotaInfo.getFotaInfo().getTimeoutInterval());
        params.put("createDate", TimeUtil.getStandardDate());

        device.sendHttpRequest(params, new IResponseCallback<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse response) {
                uSDKLogger.w("Ble ota: start upgradeOta result data is " + response.toString() + " !");
                if (response.isSuccess()) {
                    // The caller of cancelUpgrade gets success here, before the device replies to
                    // the start command; onOtaFailed can still call its onFailure later.
                    notifySuccess();
                    //发送开始升级
                    sendStartOtaCmd(request);
                } else {
                    handleCloudError(response);
                }
            }

            @Override
            public void onError(Exception e) {
                handleCloudError(null);
            }
        });
    }

    public final void notifySuccess() {
        ICallback<Void> callback = completeCallback;
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * Uses the cloud's retInfo as the error description when it is present, otherwise an empty
     * one, then ends the run.
     */
    public final void handleCloudError(CommonResponse response) {
        final uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
        if (response != null && !TextUtils.isEmpty(response.getRetInfo())) {
            error.setDescription(response.getRetInfo());
        } else {
            error.setDescription("");
        }
        onOtaFailed(error);
    }

    /**
     * Copies seven version fields from the device info and reports them. The same otaInfo goes to
     * onVersionResult so a timed-out report can be sent again.
     */
    public final void sendPackageInfo(GetBleOtaInfoDto otaInfo) {
        DeviceVersionInfo versionInfo = new DeviceVersionInfo();
        versionInfo.setSoftVer(otaInfo.getSwVersion());
        versionInfo.setSoftType(otaInfo.getSwType());
        versionInfo.setHardVer(otaInfo.getHwVersion());
        versionInfo.setHardType(otaInfo.getHwType());
        versionInfo.setDevVersion(otaInfo.getDevVers());
        versionInfo.setModuleType(otaInfo.getModuleType());
        versionInfo.setMac(otaInfo.getMac());
        device.reportDeviceVersion(versionInfo, error -> onVersionResult(error, otaInfo));
    }

    /**
     * Checks the stage-two OTA info from the device before the transfer starts.
     */
    public final void handleOtaInfo(GetBleOtaInfoDto otaInfo) {

        uSDKLogger.d("Ble ota: Get ota info: %s", otaInfo);

        if (otaInfo.getOtaActive() == 0) {
            failWithError(ErrorConst.ERR_USDK_DEVICE_NOT_IN_OTA_MODE);
            return;
        }

        // After an onOtaState status of 0, this pass only reports versions; since stage is
        // STAGE_TWO, onVersionResult then reports status 0 with the OK code and ends the run.
        if (lastStatus == 0) {
            sendPackageInfo(otaInfo);
            return;
        }

        // Checked on the first pass only, and by string order: current "1.0.1" against device
        // "1.0.2" compares below zero and fails. Note that "1.10" also sorts below "1.9".
        if (sessionCount <= 1) {
            String currentFwVersion = fotaInfo.getCurrentVersion();
            String upgradeFwVersion = otaInfo.getDevVers();
            if (currentFwVersion.compareTo(upgradeFwVersion) < 0) {
                failWithError(ErrorConst.ERR_USDK_DONT_NEED_FOTA);
                return;
            }
        }

        this.otaInfo = otaInfo;

        // Stored before the start is scheduled, because sendStartOta, onOtaProgress and
        // reportStatus read it; uSDKAsyncTask runs sendStartOta later with delay argument 5.
        uSDKAsyncTask.execute(this::sendStartOta, 5);
    }

    public final void failWithError(ErrorConst code) {
        onOtaFailed(code.toError());
    }

    /**
     * Ignores a null callback, which lets cancelUpgrade refuse without a caller.
     */
    public final void failCallback(ICallback<Void> callback, ErrorConst code) {
        if (callback != null) {
            callback.onFailure(code.toError());
        }
    }

    /**
     * A timeout error resends the report 1 second later. OK goes on by stage. Other errors end
     * stage one, while in any other stage they are dropped here.
     */
    public final void onVersionResult(uSDKError error,GetBleOtaInfoDto otaInfo) {

        if (isTimeout()) {
            uSDKLogger.w("Ble ota: update version return but already timeout!");
            return;
        }

        if (error.sameAs(ErrorConst.ERR_USDK_TIMEOUT)) {
            // 重新请求
            uSDKAsyncTask.execute(() -> sendPackageInfo(otaInfo),1, TimeUnit.SECONDS);
        } else if (uSDKError.RET_USDK_OK.sameAs(error)) {
            // Any stage other than STAGE_ONE, including -1 after release, reports status 0 with
            // the OK code and ends the run.
            if (stage == STAGE_ONE) {
                fetchFotaInfo(new FotaInfoCallback(BleOtaManager.this));
            } else {
                reportStatus(0,uSDKError.RET_USDK_OK.getCode());
            }
        } else {
            if (stage == STAGE_ONE) {
                notifyFotaFailure(error);
            }
        }
    }

    /**
     * infoCallback comes from getFotaInfo and must be set; the release that follows clears running
     * so a new stage can start.
     */
    public final void notifyFotaFailure(uSDKError error) {
        infoCallback.onFailure(error);
        release();
    }

    public final void notifyFotaSuccess(FOTAInfo info) {
        infoCallback.onSuccess(info);
        release();
    }

    /**
     * Stage one fails its info callback; stage two reports STATUS_TIMEOUT and ends; -1 does
     * nothing.
     */
    @Override
    public void timeout() {
        uSDKLogger.d("Ble ota: timeout!");
        if (stage == STAGE_ONE) {
            notifyFotaFailure(ErrorConst.ERR_USDK_DEVICE_SEND_OTA_FILE_TIMEOUT.toError());
        } else if (stage == STAGE_TWO) {
            reportStatus(0, STATUS_TIMEOUT);
        }
    }

    /**
     * Only reached after an OK start reply registered this listener, so otaInfo is already set.
     */
    @Override
    public void onOtaProgress(String devId, int session, float progress, int status, String msg) {
        if (isTimeout()) {
            uSDKLogger.w("Ble ota: notify status: %d but already timeout!", status);
            return;
        }

        // The session the device reports wins, so later status reports use the device's value.
        if (otaInfo.getSession() != session) {
            int originSession = otaInfo.getSession();
            otaInfo.setSession(session);
            uSDKLogger.w("Ble ota: Obtain ota info session are not same! origin: %d, current: %d",
                    originSession, session);
        }

        // Status 1 or 7 starts watching search results for this device, 0 only logs progress, and
        // any other value ends the run with STATUS_OTA_ERROR.
        if (status == 1 || status == 7) {
            startSearch();
        } else if (status == 0) {
            uSDKLogger.d("Ble ota: sending progress %.2f", progress);
        } else {
            reportStatus(0, STATUS_OTA_ERROR);
        }
    }

    /**
     * Records every status, including 0, which handleOtaInfo reads; only non-zero statuses are
     * written to the device and reported.
     */
    @Override
    public void onOtaState(String devId, int status, int retCode, int session) {
        lastStatus = status;
        if (status != 0) {
            reportStatusToCloud(devId, session, status, retCode);
        }
    }

    /**
     * Wraps retCode in a uSDKError so FOTA status listeners receive it, after writing the event to
     * the device.
     */
    public final void reportStatusToCloud(String devId, int session, int status, int retCode) {
        final uSDKError error = new uSDKError();
        error.setCode(retCode);
        notifyDeviceStatus(devId, session, status, retCode);
        device.notifyFotaStatus(new FOTAStatusInfo(status, error, "", 0));
    }

    /**
     * Writes only when the event's device id matches this device; a mismatch is only logged.
     */
    public final void notifyDeviceStatus(String devId, int session, int event, int retCode) {
        if (StringUtil.equals(device.getDevId(), devId)) {
            device.writeValue(String.valueOf(session), event, retCode);
        } else {
            uSDKLogger.w("Ble ota: device id are not the same, deviceId = %s", devId);
        }
    }

    /**
     * Resets the device; the result is only logged.
     */
    public final void logOtaEnd() {
        device.resetDevice((SimpleCallback) error -> uSDKLogger.d("Ble ota: end ota result: %s", error));
    }

    /**
     * Returns every field to its idle value, stops the timer, and unregisters from all notifiers.
     * Calling it twice is harmless, because each step only resets or removes.
     */
    public final void release() {
        sessionCount = 0;
        running.set(false);
        cancel();
        device.setOtaInProgress(false);
        stage = -1;
        lastStatus = -1;
        searchTriggered.set(false);

        if (controlNotifierRegistered) {
            device.setConnectCallback(null);
            removeControlNotifier();
            controlNotifierRegistered = false;
        }

        // The connection is closed only when a start reply arrived, that is, when the device took
        // part in a transfer.
        if (startAckReceived) {
            closeOtaSession();
            startAckReceived = false;
        }

        BleNotifier.getInstance().removeListener(this);
        SearchManager.getInstance().removeSearchListener(this);
        BtStateNotifier.getInstance().removeNotifier(this);
    }

    public final void closeOtaSession() {
        device.setOtaInProgress(false);
        device.disconnect(null);
    }

    public final void removeControlNotifier() {
        ControlBaseNotifier.getInstance().rmNotifier(this);
    }

    public final void registerControlNotifier() {
        ControlBaseNotifier.getInstance().addNotifier(this);
    }

    /**
     * Synchronized with stopSearch. It also resets searchTriggered so that the first match after
     * each start can go on.
     */
    public final synchronized void startSearch() {
        searchTriggered.set(false);
        searchStartTime = System.currentTimeMillis();
        SearchManager.getInstance().addSearchListener(this);
    }

    public final synchronized void stopSearch() {
        searchTriggered.set(false);
        searchStartTime = 0;
        SearchManager.getInstance().removeSearchListener(this);
    }

    @Override
    public void onDeviceAdd(String deviceChannel, DeviceInfo deviceInfo) {
        if (isTimeout()) {
            uSDKLogger.w("Ble ota: find ble device: %s add but already timeout!",
                    deviceInfo.getDevId());
            return;
        }
        onBleDeviceFound(deviceChannel, deviceInfo);
    }

    @Override
    public void onDeviceUpdate(String deviceChannel, DeviceInfo deviceInfo) {
        if (isTimeout()) {
            uSDKLogger.w("Ble ota: find ble device: %s update but already timeout!",
                    deviceInfo.getDevId());
            return;
        }
        onBleDeviceFound(deviceChannel, deviceInfo);
    }

    /**
     * Needs the "ble" channel, the same device id and at least 2000 ms since startSearch. Example:
     * a match after 1500 ms is ignored, while one after 2500 ms goes on.
     */
    public final void onBleDeviceFound(String deviceChannel, DeviceInfo deviceInfo) {
        if (!"ble".equalsIgnoreCase(deviceChannel)) {
            return;
        }

        if (!StringUtil.equals(
                deviceInfo.getDevId(),
                device.getDevId()
        )) {
            return;
        }

        if (System.currentTimeMillis() - searchStartTime < SEARCH_DELAY_MS) {
            uSDKLogger.w("Ble ota: find ble device: %s update but not arrive delay 1s!",
                    deviceInfo.getDevId());
            return;
        }

        int protocolVersion = SDKUtils.convert2Int(deviceInfo.getBleInfo().getProtocolVers());

        // The compareAndSet comes after the filters, so among add and update events only the first
        // one that passes them starts the next step.
        if (!searchTriggered.compareAndSet(false, true)) {
            return;
        }

        // Devices below protocol version 6 continue with the second stage directly
        if (protocolVersion < 6) {
            startSecondStage();
        } else {
            awaitDeviceAdd();
        }
    }

    /**
     * Acts only for this device's connect type and id. On connect it turns the OTA flag back on,
     * starts the version poll and leaves ControlBaseNotifier so later connects do not start a
     * second poll.
     */
    @Override
    public void onDeviceStatusChanged(String connectType, String deviceId, int channelType, DeviceStatus status, int rssi) {
        if (!StringUtil.equals(device.getConnectType(), connectType)) {
            return;
        }

        if (!StringUtil.equals(deviceId, device.getDevId())) {
            return;
        }

        if (status == DeviceStatus.STATUS_CONNECTED) {
            device.setOtaInProgress(true);
            queryVersionV6();
            removeControlNotifier();
        }
    }

    /**
     * For protocol 6 and above: it disconnects and waits for onDeviceStatusChanged to see the
     * device connect again, instead of sending another stage command.
     */
    public final void awaitDeviceAdd() {
        device.setOtaInProgress(false);
        device.setOtaInProgress(false);
        device.disconnect(null);
        registerControlNotifier();
        controlNotifierRegistered = true;
    }

    /**
     * The caller is told first, then the timer state is reset, the shared state released, and
     * finally the device is reset.
     */
    public final void onOtaFailed(uSDKError error) {
        if (completeCallback != null) {
            completeCallback.onFailure(error);
        }
        reset();
        release();
        logOtaEnd();
    }

    /**
     * On a resumed pass the error is reported as STATUS_OTA_ERROR; on the first pass the generic
     * -1 is replaced with ERR_USDK_DEVICE_OTA_INTERRUPTED before failing.
     */
    public final void onStageError(uSDKError error) {
        if (sessionCount > 1) {
            reportStatus(0, STATUS_OTA_ERROR);
        } else {
            if (error.getCode() == -1) {
                error = ErrorConst.ERR_USDK_DEVICE_OTA_INTERRUPTED.toError();
            }
            onOtaFailed(error);
        }
    }

    /**
     * The counter is incremented before sending, so the first pass sends command type 0 and later
     * passes send type 1; stopSearch then clears the search state set by startSearch.
     */
    public final void startSecondStage() {
        sessionCount++;
        OtaStageCallback callback = new OtaStageCallback(BleOtaManager.this);
        callback.setStage(STAGE_TWO);
        sendStageData(callback);
        stopSearch();
    }

    public final void sendStageData(OtaStageCallback callback) {
        device.sendCommandOfType(sessionCount <= 1 ? 0 : 1, callback);
    }

    /**
     * Marks the device busy, sends the first stage-two command and starts watching the Bluetooth
     * state.
     */
    public final void enterOtaMode() {
        device.setOtaInProgress(true);
        startSecondStage();
        BtStateNotifier.getInstance().addNotifier(this);
    }

    /**
     * Uses session 0 when otaInfo is still null, for example on a timeout before the device sent
     * its info; it then resets the device and releases.
     */
    public final void reportStatus(int event, int retCode) {
        String devId = device.getDevId();
        int session = otaInfo == null ? 0 : otaInfo.getSession();
        reportStatusToCloud(devId, session, event, retCode);
        logOtaEnd();
        release();
    }

    /**
     * State 1 ends the run with STATUS_BLE_CLOSED whatever the stage; other states are only
     * logged.
     */
    @Override
    public void notifyBtStateChanged(int btState) {
        uSDKLogger.d("Ble ota: ble state = %d changed!", btState);
        if (btState == 1) {
            reportStatus(0, STATUS_BLE_CLOSED);
        }
    }

    /**
     * Polls the version after the device reconnects. Upgrade status 1 with UNKNOWN_VERSION ends
     * the run with STATUS_NO_FIRMWARE. Status 0 and query failures poll again through
     * uSDKAsyncTask with delay argument 1. Any other status stops polling and leaves the end to
     * the timer or other events.
     */
    public final void queryVersionV6() {

        if (isTimeout()) {
            uSDKLogger.w("Ble ota: compatibility for V6 get version start, but already timeout!");
            return;
        }

        device.queryVersion(60, "", new ICallback<FOTAStatusVersionDto>() {
            @Override
            public void onSuccess(FOTAStatusVersionDto versionDto) {

                if (isTimeout()) {
                    uSDKLogger.w("Ble ota: compatibility for V6 get version result, but already timeout!");
                    return;
                }

                if (versionDto.getUpgradeStatus() == 1 && StringUtil.equals(versionDto.getFwId(), UNKNOWN_VERSION)) {
                    reportStatus(0, STATUS_NO_FIRMWARE);
                    return;
                }

                if (versionDto.getUpgradeStatus() == 0) {
                    retry();
                }
            }

            public void retry() {
                uSDKAsyncTask.execute(BleOtaManager.this::queryVersionV6, 1);
            }

            @Override
            public void onFailure(uSDKError error) {

                if (isTimeout()) {
                    uSDKLogger.w("Ble ota: compatibility for V6 get version error, but already timeout!");
                    return;
                }

                uSDKLogger.d("Ble ota: compatibility for V6 get version error %s", error);

                retry();
            }
        });
    }
}
