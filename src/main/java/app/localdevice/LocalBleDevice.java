/*
 * Base for locally reached BLE devices that turns OTA, firmware and raw command requests into
 * calls on a control service supplied by the subclass, filling in this device's id, token and
 * protocol name. The meshMode flag, fixed at construction, decides whether the token and device
 * key come from the mesh info or from the stored local id. Online and connectable flags are read
 * from the BLE info. OTA status updates go to one of two listeners through UIPoster, and the
 * in-progress flag's accessors synchronize on the instance.
 */
package app.localdevice;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.sumhttp.bean.FirmwareDetail;
import com.galdarix.library.sumhttp.bean.UpgradeStatusReport;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.response.CommonResponse;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ProtocolType;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.json.BasicReq;

import java.util.Map;

import app.alarm.AbsControlDevice;
import app.binding.CloudControlService;
import app.cloud.DeviceVersionInfo;
import app.cloud.ExtendedDeviceVersionInfo;
import app.cloud.FotaStatusCallback;
import app.cloud.FotaStatusListener;
import app.device.OtaApiBase;
import app.ota.BleOtaStartReqDto;
import app.ota.BleOtaStartRespDto;
import app.ota.FOTAStatusVersionDto;
import app.ota.GetBleOtaInfoDto;

public abstract class LocalBleDevice extends AbsControlDevice {

    /**
     * False when the five-argument constructor is used.
     */
    public final boolean meshMode;

    public FotaStatusCallback otaListener;
    public FotaStatusListener otaListenerV2;
    /**
     * Starts as bleDevId and is replaced by setDeviceToken; it serves as the token only when
     * meshMode is false.
     */
    public String localDevId;

    public boolean otaInProgress;

    public LocalBleDevice(final String versionId, final String bleDevId, final String devId, final String protocol, final String productId) {
        this(versionId, bleDevId, devId, protocol, productId, false);
    }

    public LocalBleDevice(final String versionId, final String bleDevId, final String devId, final String protocol, final String productId, boolean meshMode) {
        super(versionId, productId, devId, protocol, bleDevId);
        this.localDevId = bleDevId;
        this.meshMode = meshMode;
    }

    public String getMeshDevKey() {
        // Never null: empty when not in mesh mode or when the key is null or blank.
        if (meshMode) {
            final String devKey = getDeviceInfo().getBleMeshInfo().getDevKey();
            return StringUtil.isNullOrBlank(devKey) ? "" : devKey;
        } else {
            return "";
        }
    }

    public String getProtocolName() {
        return ProtocolType.BLE_CAE_DEV_EPP_SAFE.name();
    }

    public String getMachineId2() {
        return "";
    }

    @Override
    public int isOnline() {
        return getDeviceInfo().getBleInfo().getIsOnline();
    }

    @Override
    public abstract OtaApiBase getControlService();

    public boolean isConnectable() {
        // Only the value 1 counts as connectable.
        return getDeviceInfo().getBleInfo().getIsConnectable() == 1;
    }

    public void getFotaInfo(int otaUpgradeStrategy, ICallback<FOTAInfo> callback) {
        getControlService().getFotaInfo(getDevId(), otaUpgradeStrategy, callback);
    }

    public boolean isOta() {
        return getDeviceInfo().getBleInfo().isOTA();
    }

    @Override
    public void setDeviceToken(String deviceToken) {
        this.localDevId = deviceToken;
    }

    @Override
    public void setOnline(final int online) {
        uSDKLogger.d("LocalBLEDevice<%s-%s> origin online = %d, new online = %d", getDevId(),
                getDeviceToken(), isOnline(), online);
        getDeviceInfo().getBleInfo().setIsOnline(online);
    }

    @Override
    public String getDeviceToken() {
        if (meshMode) {
            return getDeviceInfo().getBleMeshInfo().getBleDevId();
        } else {
            return localDevId;
        }
    }

    @Override
    public String getConnectType() {
        return super.getConnectType();
    }

    /**
     * Shared path for the three send helpers. It always uses localDevId, not getDeviceToken, with
     * an empty string after data; mode is 0 for sendCommand, the given type for sendCommandOfType
     * and 1 for sendCommandWithData.
     */
    public final void sendRawCommand(final String data, final int mode, ICallback<GetBleOtaInfoDto> callback) {
        getControlService().getBleOtaInfo(getDevId(), localDevId, getProtocolName(), data, "", mode, getDefaultModuleId(), callback);
    }

    public void sendCommand(ICallback<GetBleOtaInfoDto> callback) {
        sendRawCommand("", 0, callback);
    }

    public void sendCommandOfType(final int dataType, ICallback<GetBleOtaInfoDto> callback) {
        sendRawCommand("", dataType, callback);
    }

    public void sendCommandWithData(final String data, ICallback<GetBleOtaInfoDto> callback) {
        sendRawCommand(data, 1, callback);
    }

    /**
     * Synchronized with setOtaInProgress, so a reader sees the latest write from another thread.
     */
    public synchronized boolean isOtaInProgress() {
        return otaInProgress;
    }

    public void getFirmwareDetail(String version, ICallback<FirmwareDetail> callback) {
        getControlService().getFirmwareDetail(getDevId(), version, callback);
    }

    public boolean isMesh() {
        return meshMode;
    }

    public void notifyFotaStatus(FOTAStatusInfo info) {
        // The listener is read once into a local, so a later setOtaListenerV2(null) cannot null it
        // between the check and the posted task.
        final FotaStatusListener listener = otaListenerV2;
        if (listener == null) {
            uSDKLogger.w("Ble ota: notify status but listenerV2 is null");
            return;
        }
        UIPoster.getInstance().post(() -> listener.onFotaStatus(info));

    }

    /**
     * 下发ota 启动指令
     */
    public void startDeviceBleOta(BleOtaStartReqDto req, SimpleCallback callback) {
        // Fills the caller's request in place, overwriting any token, id and protocol it already
        // held.
        req.setBleDevId(getDeviceToken());
        req.setDevId(getDevId());
        req.setProtocol(getProtocolName());
        getControlService().startDeviceBleOta(req, callback);
    }

    public BasicReq startDeviceBleOtaV2(BleOtaStartReqDto req, ICallback<BleOtaStartRespDto> callback) {
        req.setBleDevId(getDeviceToken());
        req.setDevId(getDevId());
        req.setProtocol(getProtocolName());
        return getControlService().startDeviceBleOtaV2(req, callback);
    }

    public void resetDevice(SimpleCallback callback) {
        getControlService().endDeviceBleOta(getDevId(), callback);
    }

    public synchronized void setOtaInProgress(boolean inProgress) {
        this.otaInProgress = inProgress;
    }

    public void writeValue(final String targetVersion, final int otaVersionMode, final int otaUpgradeStrategy) {
        getControlService().startOtaWithReport(getDevId(), targetVersion, otaVersionMode, otaUpgradeStrategy);
    }

    public void reportUpgradeStatus(UpgradeStatusReport upgradeStatusReport) {
        // Any module already on the report is replaced by a firmware module with an empty id; the
        // service's result is only logged.
        upgradeStatusReport.deviceId = getDevId();
        upgradeStatusReport.module = new UpgradeStatusReport.Module();
        upgradeStatusReport.module.type = "firmware";
        upgradeStatusReport.module.id = "";
        getControlService().reportUpgradeStatus(upgradeStatusReport, result -> uSDKLogger.d("Device<%s> submit upgrade status result %s", getDevId(), result));
    }

    public void queryVersion(int mode, String upgradeType, ICallback<FOTAStatusVersionDto> callback) {
        getControlService().getFotaStatusAndVersion(mode, getDevId(), upgradeType, callback);
    }

    public void setOtaListener(final FotaStatusCallback listener) {
        this.otaListener = listener;
    }

    public void setOtaListenerV2(final FotaStatusListener listener) {
        this.otaListenerV2 = listener;
    }

    public void notifyOtaStatus(FOTAStatusInfo fotaStatusInfo) {
        // Same copy-then-post pattern as notifyFotaStatus, for the first listener.
        final FotaStatusCallback listener = this.otaListener;
        if (listener == null) {
            uSDKLogger.w("Ble ota: notify status but listener is null");
            return;
        }
        UIPoster.getInstance().post(() -> listener.onFotaStatusUpdate(fotaStatusInfo));
    }

    public void reportDeviceVersion(DeviceVersionInfo info, SimpleCallback callback) {
        // Goes to the cloud control service singleton, not to getControlService.
        CloudControlService.getInstance().upDeviceVersion(15, getDevId(), info, callback);
    }

    public void reportDeviceVersionV2(ExtendedDeviceVersionInfo info, SimpleCallback callback) {
        CloudControlService.getInstance().upDeviceVersionV2(15, getDevId(), info, callback);
    }

    public void sendHttpRequest(final Map<String, Object> params, final IResponseCallback<CommonResponse> callback) {
        getControlService().requestHttp(params, callback);
    }
}
