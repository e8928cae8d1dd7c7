/*
 * Runs two independent Bluetooth mesh scans, one for unprovisioned devices and one for proxy
 * nodes, and passes what they find to listeners. Each scan has its own lazily created
 * RtkMeshScanner and its own IotMeshScannerExecutor, and that executor object is also the lock for
 * the scan's start and stop. postFound routes incoming raw results by ScanType to the matching
 * executor. Both scanners are started with one shared MeshScanCallback, whose device-found methods
 * call every registered IScannerCallback or the single identity callback. Proxy results are
 * dropped until the core mesh stack reports that it is initialized.
 */
package com.galdarix.uhome.mesh.bridge;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.mesh.api.ScanType;
import com.galdarix.uhome.mesh.api.model.ScanResultWrapper;
import com.galdarix.uhome.mesh.service.IotMeshScannerExecutor;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.realsil.sdk.core.bluetooth.scanner.ExtendedBluetoothDevice;
import com.realsil.sdk.mesh.scan.MeshScanCallback;
import com.realsil.sdk.mesh.scan.RtkMeshScanner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtkScannerWrapper implements IScanner {

    private static final String TAG = "RtkScannerWrapper";
    /**
     * Passed unchanged as the second constructor argument of both scanners when each is first
     * created.
     */
    private static final long AUTO_SCAN_DELAY = 5000;
    public static final int STATE_IDLE = 0;

    public static RtkScannerWrapper getInstance() {
        return InstanceHolder.getInstance();
    }

    private RtkScannerWrapper() {

    }

    @Override
    public void postFound(ScanResultWrapper scanResultWrapper) {
        // Only PROV and PROXY are routed; any other ScanType is logged and then ignored.
        ScanType scanType = scanResultWrapper.getScanType();

        uSDKLogger.d("%s: name = %s, address = %s, type = %s!", TAG, scanResultWrapper.getScanResult().
                getScanRecord().getDeviceName(), scanResultWrapper.getScanResult().getDevice().getAddress(),scanType.getValue());
        if (scanType == ScanType.PROV) {
            mProvScannerExecutor.processNewDevice(scanResultWrapper.getScanResult());
        } else if (scanType == ScanType.PROXY) {
            // Before isStackInited is true, proxy results are discarded with a warning, not queued
            // for later.
            if (!mCoreMesh.isStackInited()) {
                uSDKLogger.w("%s: processNewDevice of proxy but stack not init!", TAG);
                return;
            }
            // Exceptions thrown by the proxy executor are caught and logged here, so they do not
            // reach the caller of postFound.
            try {
                mProxyScannerExecutor.processNewDevice(scanResultWrapper.getScanResult());
            } catch (Exception e) {
                uSDKLogger.e("%s: processNewDevice proxy error %s!", TAG, e);
            }
        }
    }

    /**
     * One callback instance serves both scanners. It refers to mIScannerCallbacks, which is
     * declared below; that works because the list is read only when a device is reported, after
     * construction.
     */
    private final MeshScanCallback mMeshScanCallback = new MeshScanCallback() {

        @Override
        public void onScanStateChanged(boolean enable) {
            super.onScanStateChanged(enable);
        }

        private String describeDevice(ExtendedBluetoothDevice device) {
            return "{ name: " + device.getName() + ", address: " + device.device.getAddress() + " }";
        }

        @Override
        public void onIdentityDeviceFound(ExtendedBluetoothDevice device, byte[] hash, byte[] random) {
            // The address is read from the underlying BluetoothDevice, so results lacking either
            // object are logged and skipped.
            if (device == null || device.getDevice() == null ){
                uSDKLogger.d("ExtendedBluetoothDevice is null or BluetoothDevice is null,so return");
                return;
            }
            uSDKLogger.d("Mesh scan: identity device = %s, hash = %s, random = %s", device.getDevice().getAddress(), StringUtil.binary2Hex(hash), StringUtil.binary2Hex(random));
            // call callback
            IdentityCallback identityCallback = mIdentityCallback;
            if (identityCallback != null) {
                identityCallback.onIdentityDeviceFound(device.getDevice().getAddress(), hash, random);
            }
        }

        @Override
        public void onProvDeviceFound(ExtendedBluetoothDevice device, byte[] deviceUuid) {
            if (device == null || device.getDevice() == null ){
                uSDKLogger.d("ExtendedBluetoothDevice is null or BluetoothDevice is null,so return");
                return;
            }
            uSDKLogger.d("Mesh scan: prov device = %s, deviceUuid = %s", describeDevice(device), StringUtil.binary2Hex(deviceUuid));
            // call callback
            for (IScannerCallback scannerCallback : RtkScannerWrapper.this.mIScannerCallbacks) {
                // Each registration is called once, in order, over a snapshot of the
                // CopyOnWriteArrayList, so callbacks added or removed during a dispatch affect
                // only later devices.
                scannerCallback.onUnProvDeviceFound(device.getDevice().getAddress(),
                        device.getName(), deviceUuid, device.getScanRecord());
            }
        }

        @Override
        public void onProxyDeviceFound(ExtendedBluetoothDevice device, byte[] networkId) {
            if (device == null || device.getDevice() == null ){
                uSDKLogger.d("ExtendedBluetoothDevice is null or BluetoothDevice is null,so return");
                return;
            }
            uSDKLogger.d("Mesh scan: proxy device = %s, networkId = %s", describeDevice(device), StringUtil.binary2Hex(networkId));
            // call callback
            for (IScannerCallback scannerCallback : RtkScannerWrapper.this.mIScannerCallbacks) {
                // Proxy listeners receive the RSSI where unprovisioned-device listeners receive
                // the device UUID. The networkId is only logged and never passed on.
                scannerCallback.onProxyDeviceFound(device.getDevice().getAddress(),
                        device.getName(), device.getRssi(), device.getScanRecord());
            }
        }
    };
    /**
     * Duplicates are allowed: registering the same callback twice makes it fire twice per device,
     * and unRegisterCallback removes only one occurrence.
     */
    private final List<IScannerCallback> mIScannerCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Each executor is also the monitor for its own scan's start and stop, so prov and proxy calls
     * never block each other.
     */
    private final IotMeshScannerExecutor mProvScannerExecutor = new IotMeshScannerExecutor();
    private final IotMeshScannerExecutor mProxyScannerExecutor = new IotMeshScannerExecutor();

    /**
     * Resolved when this singleton is constructed; postFound asks it whether the stack is up
     * before handling proxy results.
     */
    private final IMesh mCoreMesh = RtkCoreMeshWrapper.getInstance();
    /**
     * Created on the first scan, under the matching executor lock, and reused after that; null
     * means that scan was never started.
     */
    private RtkMeshScanner mProvScanner;
    private RtkMeshScanner mProxyScanner;
    /**
     * A single slot: registerIdentityCallback replaces any previous listener.
     */
    private volatile IdentityCallback mIdentityCallback;

    @Override
    public void registerCallback(IScannerCallback scannerCallback) {
        mIScannerCallbacks.add(scannerCallback);
    }

    public void registerIdentityCallback(IdentityCallback identityCallback) {
        mIdentityCallback = identityCallback;
    }

    public void removeIdentityCallback() {
        mIdentityCallback = null;
    }

    @Override
    public void scanProv(ISimpleCallback callback) {
        synchronized (mProvScannerExecutor) {
            // Creating the scanner inside the lock ensures concurrent first calls build only one
            // prov scanner.
            if (mProvScanner == null) {
                mProvScanner = new RtkMeshScanner(SDKRuntime.getInstance().getContext(), AUTO_SCAN_DELAY);
                mProvScanner.setScannerExecutor(mProvScannerExecutor);
            }
            // A second start while already scanning is not an error: the callback still gets
            // RET_USDK_OK and no new scan is issued.
            if (mProvScannerExecutor.isScanEnable()) {
                uSDKLogger.w("%s: scanProv already started!", TAG);
                CallbackCaller.onCallback(callback, ErrorConst.RET_USDK_OK);
                return;
            }
            boolean scanning = mProvScanner.scanProvDevice(mMeshScanCallback);
            // The callback receives RET_USDK_OK whatever scanProvDevice returns; the boolean is
            // only logged.
            CallbackCaller.onCallback(callback, ErrorConst.RET_USDK_OK);
            uSDKLogger.w("%s: scanProv start result = %s!", TAG, scanning);
        }
    }

    @Override
    public void scanProxy(ISimpleCallback callback) {
        // Follows the same steps as scanProv, using the proxy scanner, its executor lock and
        // scanProxyDevice.
        synchronized (mProxyScannerExecutor) {
            if (mProxyScanner == null) {
                mProxyScanner = new RtkMeshScanner(SDKRuntime.getInstance().getContext(), AUTO_SCAN_DELAY);
                mProxyScanner.setScannerExecutor(mProxyScannerExecutor);
            }
            if (mProxyScannerExecutor.isScanEnable()) {
                uSDKLogger.w("%s: scanProxy already started!", TAG);
                CallbackCaller.onCallback(callback, ErrorConst.RET_USDK_OK);
                return;
            }
            boolean scanning = mProxyScanner.scanProxyDevice(mMeshScanCallback);
            CallbackCaller.onCallback(callback, ErrorConst.RET_USDK_OK);
            uSDKLogger.w("%s: scanProxy start result = %s!", TAG, scanning);
        }
    }

    @Override
    public void stopScanProv(ISimpleCallback callback) {
        synchronized (mProvScannerExecutor) {
            // Stopping before any scan was ever started does nothing, yet it still reports
            // RET_USDK_OK.
            if (mProvScanner != null) {
                mProvScanner.stopScan();
            }
            // The callback runs while the lock is held, so a waiting start or stop on this
            // executor proceeds only after it returns.
            CallbackCaller.onCallback(callback, ErrorConst.RET_USDK_OK);
        }
        uSDKLogger.w("%s: stopScanProv success!", TAG);
    }

    @Override
    public void stopScanProxy(ISimpleCallback callback) {
        synchronized (mProxyScannerExecutor) {
            if (mProxyScanner != null) {
                mProxyScanner.stopScan();
            }
            CallbackCaller.onCallback(callback, ErrorConst.RET_USDK_OK);
        }
        uSDKLogger.w("%s: stopScanProxy success!", TAG);
    }

    @Override
    public void unRegisterCallback(IScannerCallback scannerCallback) {
        mIScannerCallbacks.remove(scannerCallback);
    }

    public static class InstanceHolder {
        /**
         * Built when InstanceHolder is initialized, which happens on the first getInstance call,
         * and shared by every caller after that.
         */
        public static final RtkScannerWrapper sInstance = new RtkScannerWrapper();

        public static RtkScannerWrapper getInstance() {
            return sInstance;
        }
    }

}
