/*
 * Resolves a scanned device, seen either as a BLE advertisement or as a SoftAP SSID/BSSID pair,
 * into device info delivered through an ICallback. The two entry points validate their input,
 * build a channel-specific entry and pass it to searchDevice. searchDevice answers from the
 * channel's cached find result, a cached unauthorized cloud response or an in-flight guard, and
 * otherwise asks the channel to query the cloud. A find result, cached or fresh, goes through
 * processFoundDevice, which creates and binds a session before reporting success.
 */
package app.scanner;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.library.sumhttp.bean.dto.ServiceDeviceFindResultDto;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.library.sumhttp.response.ServiceDeviceFindResultResponse;
import com.galdarix.uhome.search.json.notify.BleGbDeviceAddNotify;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import app.ble.BleHal;
import ble.scan2.BleScannerLp;
import device.BleDeviceAddInfo;
import device.WifiApInfo;
import softap.parse.DeviceIdUtils;

public class DeviceSearchHelper {

    /**
     * Overload that takes an ErrorConst plus a message and only delegates, so the message rule of
     * failWithDescription applies.
     */
    public static void forwardFailure(ICallback<UHomeDeviceInfo> callback, ErrorConst errorConst, String msg) {
        failWithDescription(callback, errorConst, msg);
    }

    public static void failWithError(ICallback<UHomeDeviceInfo> callback, uSDKError error) {
        CallbackCaller.failure(callback, error);
    }

    public static void forwardFailure(ICallback<UHomeDeviceInfo> callback, uSDKError error) {
        failWithError(callback, error);
    }

    /**
     * Both the cache-hit path and the async listener in searchDevice use this, so both kinds of
     * result get the same session handling.
     */
    public static void forwardDeviceFound(
            DeviceEntry2<?> deviceEntry,
            ConnectChannel channel,
            ServiceDeviceFindResultDto resultDto,
            ICallback<UHomeDeviceInfo> callback) {
        processFoundDevice(deviceEntry, channel, resultDto, callback);
    }

    /**
     * The result must be non-null, because its temporary id is read before anything else; both
     * paths in searchDevice ensure this.
     */
    public static void processFoundDevice(
            DeviceEntry2<?> deviceEntry,
            ConnectChannel channel,
            ServiceDeviceFindResultDto resultDto,
            ICallback<UHomeDeviceInfo> callback) {

        // The session is keyed by the cloud temporary id. It is bound to the channel before the
        // discovery result is applied, and marked published only once it is configuring, so the
        // channel sees the final state.
        DeviceSession session = deviceEntry.createSession(resultDto.getDeviceTmpId());
        channel.bind(session, deviceEntry);
        session.applyDiscoveryResult(channel, resultDto);

        // The config type is only checked after the cloud result is applied. On failure the
        // session is never marked configuring or published and success is not reported.
        if (!session.normalizeConfigType()) {
            uSDKLogger.d("ViVoScanIn %s config type is invalid", deviceEntry.getKey());
            failWithDescription(callback, ErrorConst.ERR_USDK_DEVICE_IS_NOT_AUTHORIZED, "不是Acme设备 1006");
            return;
        }

        session.markConfiguring();
        channel.markPublished(session);
        CallbackCaller.success(callback, session.getDeviceInfo());
    }

    /**
     * Starts from the constant's default error and replaces its description only when the given
     * text is non-empty; null or an empty string keeps the default.
     */
    public static void failWithDescription(
            ICallback<UHomeDeviceInfo> callback,
            ErrorConst errorConst,
            String description) {
        uSDKError error = errorConst.toError();
        if (!TextUtils.isEmpty(description)) {
            error.setDescription(description);
        }
        CallbackCaller.failure(callback, error);
    }

    /**
     * Checks run in a fixed order and each one ends the call: cached find result, cached
     * unauthorized cloud response, request already pending, and only then a new cloud request.
     */
    public static void searchDevice(
            DeviceEntry2<?> deviceEntry,
            ConnectChannel channel,
            ICallback<UHomeDeviceInfo> callback) {

        // A cached result skips the pending-request guard, so repeated calls after a successful
        // lookup keep succeeding from cache.
        ServiceDeviceFindResultDto cachedResult = channel.getFindResult(deviceEntry);
        if (cachedResult != null) {
            forwardDeviceFound(deviceEntry, channel, cachedResult, callback);
            return;
        }

        // A stored response blocks the call only when its return code counts as unauthorized; any
        // other code falls through and may start a fresh request.
        if (channel.getCloudResponse(deviceEntry) != null) {
            ServiceDeviceFindResultResponse cloudResponse = channel.getCloudResponse(deviceEntry);
            if (cloudResponse != null && HttpRequestManager.isUnauthorizedCode(cloudResponse.getRetCode())) {
                uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                error.setFailureReason(cloudResponse.getRetCode());
                error.setDescription(cloudResponse.getRetInfo());
                failWithError(callback, error);
                return;
            }
        }

        // Refuses a second concurrent lookup for the same entry instead of issuing another
        // request.
        if (channel.isRequesting(deviceEntry)) {
            failWithDescription(callback, ErrorConst.ERR_USDK_DEVICE_SCANNING, "重复调用，已经在上云等结果！");
            return;
        }

        // The listener maps a null result to an internal error, and a cloud failure to the common
        // cloud error carrying the server's reason and description.
        channel.requestFindResult(deviceEntry, new ResultListener<ServiceDeviceFindResultDto>() {
            @Override
            public void onResult(ServiceDeviceFindResultDto resultDto) {
                if (resultDto == null) {
                    forwardFailure(callback, ErrorConst.ERR_INTERNAL, "获取云上设备数据异常");
                    return;
                }
                forwardDeviceFound(deviceEntry, channel, resultDto, callback);
            }

            @Override
            public void onFailure(String failureReason, String description) {
                uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                error.setFailureReason(failureReason);
                error.setDescription(description);
                forwardFailure(callback, error);
            }
        });
    }

    /**
     * Every rejection except a missing ScanResult uses the not-authorized error with a distinct
     * numbered description, so the failing step can be told apart.
     */
    public static void handleBleScanResult(ScanResult scanResult, ICallback<UHomeDeviceInfo> callback) {
        if (scanResult == null) {
            failWithDescription(callback, ErrorConst.ERR_USDK_INVALID_PARAM, "ScanResult is required!");
            return;
        }

        // The coarse check receives getScanRecord() before any null test; the explicit null check
        // comes after it and guards the decode step.
        if (!BleScannerLp.isUHomeDeviceCoarse(scanResult.getScanRecord())) {
            failWithDescription(callback, ErrorConst.ERR_USDK_DEVICE_IS_NOT_AUTHORIZED, "不是Acme设备 1001");
            return;
        }

        ScanRecord scanRecord = scanResult.getScanRecord();
        if (scanRecord == null) {
            failWithDescription(callback, ErrorConst.ERR_USDK_DEVICE_IS_NOT_AUTHORIZED, "不是Acme设备 1002");
            return;
        }

        // The native decoder gets the MAC address, advertised name, RSSI and raw advertisement
        // bytes; a null or empty reply means the advertisement was not recognized.
        String decodeResult = BleHal.getInstance().decode(scanResult.getDevice().getAddress(),
                scanRecord.getDeviceName(),
                scanResult.getRssi(),
                scanRecord.getBytes());
        if (TextUtils.isEmpty(decodeResult)) {
            failWithDescription(callback, ErrorConst.ERR_USDK_DEVICE_IS_NOT_AUTHORIZED, "不是Acme设备 1003");
            return;
        }

        // The decoded text must be JSON whose gb_decode_result field is itself JSON for
        // BleGbDeviceAddNotify. Because searchDevice runs inside this try, an exception it throws
        // synchronously is also reported as not authorized.
        try {
            BleGbDeviceAddNotify notify = JSON.parseObject(
                    JSON.parseObject(decodeResult).getString("gb_decode_result"),
                    BleGbDeviceAddNotify.class);
            BleDeviceAddInfo bleDeviceAddInfo = BleDeviceAddInfo.fromNotify(notify);

            ConnectChannel channel = ConnectChannel.BLE;
            searchDevice(channel.createEntry(bleDeviceAddInfo), channel, callback);
        } catch (Exception error) {
            failWithDescription(callback, ErrorConst.ERR_USDK_DEVICE_IS_NOT_AUTHORIZED, "不是Acme设备 1004");
        }
    }

    /**
     * Both SSID and BSSID must be non-empty, and the SSID must pass DeviceIdUtils.isValidName
     * before a SoftAp entry is searched.
     */
    public static void handleSoftApResult(String ssid, String bssid, ICallback<UHomeDeviceInfo> callback) {
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(bssid)) {
            failWithDescription(callback, ErrorConst.ERR_USDK_INVALID_PARAM, "SSID or BSSID is required");
            return;
        }

        if (!DeviceIdUtils.isValidName(ssid)) {
            failWithDescription(callback, ErrorConst.ERR_USDK_DEVICE_IS_NOT_AUTHORIZED, "不是Acme设备 SSID不符");
            return;
        }

        WifiApInfo wifiApInfo = new WifiApInfo(ssid, bssid);
        ConnectChannel channel = ConnectChannel.SoftAp;
        searchDevice(channel.createEntry(wifiApInfo), channel, callback);
    }
}
