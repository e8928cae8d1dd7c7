/*
 * Keeps one shared scanner facade that starts and stops a scan for configurable devices and relays
 * what it finds to registered listeners. startScanConfigurableDevice creates a UHomeScanner and
 * passes it a device callback and a permission listener. Found, updated and deleted devices arrive
 * in onDeviceFound, which wraps each one as a ConfigurableDevice and posts it to every listener.
 * An optional zigbee filter can schedule a delayed timeout message keyed by KEY_START_DEVICE_BIND,
 * which stopScanConfigurableDevice removes. Soft-AP and BLE scan results supplied by the caller
 * are converted through DeviceSearchHelper without touching the running scan.
 */
package com.galdarix.uhome.usdk.scanner;

import app.device.session.DeviceErrorCodes;

import app.scanner.DeviceScanner2;
import app.scanner.UHomeScanner;
import app.scanner.DeviceSearchHelper;

import android.bluetooth.le.ScanResult;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

import device.event.DeviceOperationListener;

import device.request2.DeviceRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceScannerV2Impl implements DeviceScannerV2 {

    private final static String TAG = "UHOMEDeviceScannerV2";

    /**
     * Current scanner, or null when no scan has been started or after a stop; methods copy it to a
     * local before checking it, so a concurrent stop cannot null it between the check and the
     * call.
     */
    private DeviceScanner2 mScannerV2;

    /**
     * Copy-on-write, so listeners can be added or removed while a dispatch loop iterates without a
     * ConcurrentModificationException.
     */
    private final List<IDeviceScannerListenerV2> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Key of the delayed timeout message, so stopScanConfigurableDevice can remove that message by
     * the same key.
     */
    private final String KEY_START_DEVICE_BIND = "startScanConfigurableDeviceByDeviceSide";

    /**
     * With no listeners it returns before logging or building a device, so an unwatched scan costs
     * nothing here.
     */
    private void onDeviceFound(UHomeDeviceInfo deviceInfo, DeviceOperationListener.OperationType operationType) {
        if (mListeners.size() <= 0) return;
        if (deviceInfo == null) return;
        uSDKLogger.d("onDeviceFound %s %s %s %s", operationType, deviceInfo, deviceInfo.getQCDeviceInfo(), deviceInfo.getConfigurableInfo());
        // One ConfigurableDevice is built and shared by all listeners for this event.
        final ConfigurableDevice device = new ConfigurableDevice(deviceInfo);

        // Each callback is posted through UIPoster rather than called inline; an operation type
        // other than ADD, UPDATE or DELETE reaches no listener.
        for (final IDeviceScannerListenerV2 listener : mListeners) {
            switch (operationType) {
                case ADD:
                    UIPoster.getInstance().post(() -> listener.onDeviceAdd(DeviceScannerV2Impl.this, device));
                    break;
                case UPDATE:
                    UIPoster.getInstance().post(() -> listener.onDeviceUpdate(DeviceScannerV2Impl.this, device));
                    break;
                case DELETE:
                    UIPoster.getInstance().post(() -> listener.onDeviceRemove(DeviceScannerV2Impl.this, device));
                    break;
            }
        }
    }

    /**
     * Same fan-out as onDeviceFound, for a permission already mapped by mPermissionListener.
     */
    private void onPermissionInvalid(final Permission permission) {
        if (this.mListeners.size() <= 0) {
            return;
        }

        for (final IDeviceScannerListenerV2 listener : mListeners) {
            UIPoster.getInstance().post(() -> listener.didPermissionInvalid(DeviceScannerV2Impl.this, permission));
        }
    }

    public static DeviceScannerV2Impl open() {
        return DeviceScannerHolder.getInstance();
    }

    /**
     * The static INSTANCE is built when this holder class is first used, which open() triggers.
     */
    public static class DeviceScannerHolder {

        public static final DeviceScannerV2Impl INSTANCE = new DeviceScannerV2Impl();

        public static DeviceScannerV2Impl getInstance() {
            return INSTANCE;
        }
    }

    private DeviceScannerV2Impl() {
        uSDKLogger.d("%s create and manager = %s", TAG, uSDKManager.getSingleInstance());
    }

    @Override
    public uSDKError startScanConfigurableDevice() {
        return startScanConfigurableDevice(null);
    }

    @Override
    public void stopScanCertainConfigurableDevice(ConfigType configType, ICallback<Void> callback) {
        uSDKLogger.d("%s stopScanCertainConfigurableDevice!", TAG);
        // Only BLE and BATCH_ZIGBEE are accepted; any other type, null included, fails the
        // callback with ERR_USDK_INVALID_PARAM.
        if (configType != ConfigType.BATCH_ZIGBEE && configType != ConfigType.BLE) {
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setDescription("ConfigType must be [BLE, BATCH_ZIGBEE]");
            CallbackCaller.onFailure(callback, error);
            return;
        }

        DeviceScanner2 scannerV2 = this.mScannerV2;
        // Without an active scan there is nothing to query, so the callback gets ERR_INTERNAL.
        if (scannerV2 != null && scannerV2.isScanning()) {
            scannerV2.queryStatus(configType.getMask(), callback);
        } else {
            CallbackCaller.onFailure(callback, ErrorConst.ERR_INTERNAL.toError());
        }
    }

    @Override
    public uSDKError stopScanConfigurableDevice() {
        uSDKLogger.d("%s stopScanConfigurableDevice!", TAG);
        // Stopping when nothing was started succeeds with RET_USDK_OK.
        if (mScannerV2 == null) {
            return uSDKError.RET_USDK_OK;
        }
        UHomeMq.instance().remove(KEY_START_DEVICE_BIND);
        // The scanner's error is read before the field is cleared, so it can still be returned.
        uSDKError error = mScannerV2.getError();
        mScannerV2 = null;
        return error;
    }

    /**
     * Runs from the delayed message: it stops the scan first, so listeners see it as stopped by
     * the time onTimeout is posted.
     */
    private void setTimeout(IOnScanTimeoutListener onScanTimeoutListener) {
        this.stopScanConfigurableDevice();
        UIPoster.getInstance().post2UI(() -> onScanTimeoutListener.onTimeout(DeviceScannerV2Impl.this));
    }

    @Override
    public uSDKError startScanConfigurableDevice(ScanConfig scanConfig) {
        uSDKLogger.d("%s startScanConfigurableDevice %s", TAG, scanConfig);

        // Another scan running through the v1 scanner blocks this one from starting.
        if (app.device.session.DeviceScanner2.getInstance().isScanning()) {
            uSDKLogger.d("%s startScanConfigurableDevice ERR_USDK_OTHER_SCANNER_STARTING", TAG);
            return ErrorConst.ERR_USDK_OTHER_SCANNER_STARTING.toError();
        }

        DeviceScanner2 scannerV2 = this.mScannerV2;
        // A second start while scanning does not replace the scanner; it just returns RET_USDK_OK.
        if (scannerV2 != null && scannerV2.isScanning()) {
            uSDKLogger.d("%s startScanConfigurableDevice ScannerV2 isScanning!!!!", TAG);
            return uSDKError.RET_USDK_OK;
        }

        // Stays null when no zigbee filter is given, and getErrorFor then receives null.
        DeviceRequest request = null;
        if (scanConfig != null && scanConfig.getZigbeeFilter() != null) {
            request = scanConfig.getZigbeeFilter();
            request.setCallback(scanConfig.getCallback());
            int timeout = request.getTimeout();
            IOnScanTimeoutListener onScanTimeoutListener = scanConfig.getTimeoutListener();
            // The timeout is scheduled only when both a positive timeout and a listener exist;
            // e.g. 30 becomes 30 * 1000L = 30000 ms, computed in long.
            if (timeout > 0 && onScanTimeoutListener != null) {
                UHomeMq.obtainDelay(timeout * 1000L, (message) -> setTimeout(onScanTimeoutListener))
                        .key(KEY_START_DEVICE_BIND)
                        .send();
            }
        }

        // A new scanner is created for every start that gets past the checks above.
        mScannerV2 = new UHomeScanner();
        uSDKLogger.d("%s startScanConfigurableDevice new ScannerV2 and initialize", TAG);

        // The device lambda swaps the argument order to match onDeviceFound(deviceInfo,
        // operationType).
        mScannerV2.startSearch(mPermissionListener, (operationType, deviceInfo) -> onDeviceFound(deviceInfo, operationType), uSDKDeviceManager.getSingleInstance().getMeshHandler());
        // The start result is the scanner's error for the filter request, not a fixed success.
        return mScannerV2.getErrorFor(request);
    }

    public boolean isScanning() {
        DeviceScanner2 scannerV2 = this.mScannerV2;
        if (scannerV2 == null) {
            return false;
        }
        return scannerV2.isScanning();
    }

    @Override
    public void onApScanResult(String ssid, String mac, ICallback<ConfigurableDevice> callback) {
        // The soft-AP result is turned into a ConfigurableDevice on success; a failure passes the
        // error through unchanged.
        DeviceSearchHelper.handleSoftApResult(ssid, mac, new ICallback<UHomeDeviceInfo>() {
            @Override
            public void onSuccess(UHomeDeviceInfo deviceInfo) {
                CallbackCaller.success(callback, new ConfigurableDevice(deviceInfo));
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.onFailure(callback, error);
            }
        });
    }

    @Override
    public void onBleScanResult(ScanResult scanResult, ICallback<ConfigurableDevice> callback) {
        // Same conversion as onApScanResult, for a raw Android BLE ScanResult.
        DeviceSearchHelper.handleBleScanResult(scanResult, new ICallback<UHomeDeviceInfo>() {
            @Override
            public void onSuccess(UHomeDeviceInfo deviceInfo) {
                CallbackCaller.success(callback, new ConfigurableDevice(deviceInfo));
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.onFailure(callback, error);
            }
        });
    }

    @Override
    public List<ConfigurableDevice> getDiscoveredDevices() {
        DeviceScanner2 scannerV2 = this.mScannerV2;
        // Without a scanner, a new empty list is returned rather than null.
        if (scannerV2 == null) return new ArrayList<>();
        return ListUtil.transform(scannerV2.getDevices(), ConfigurableDevice::new);
    }

    @Override
    public void addListener(IDeviceScannerListenerV2 listener) {
        mListeners.add(listener);
    }

    @Override
    public boolean containsListener(IDeviceScannerListenerV2 listener) {
        return mListeners.contains(listener);
    }

    @Override
    public boolean removeListener(IDeviceScannerListenerV2 listener) {
        return mListeners.remove(listener);
    }

    /**
     * Maps raw permission ids to Permission; funDisable takes the same path as permissionInvalid.
     */
    private final DeviceErrorCodes mPermissionListener = new DeviceErrorCodes() {

        @Override
        public void funDisable(int permissionId) {
            permissionInvalid(permissionId);
        }

        @Override
        public void permissionInvalid(int permissionId) {
            Permission permission = Permission.of(permissionId);
            // Ids that Permission.of cannot map are dropped and never reach listeners.
            if (permission == null) return;
            DeviceScannerV2Impl.this.onPermissionInvalid(permission);
        }
    };
}
