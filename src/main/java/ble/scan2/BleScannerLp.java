/*
 * Supplies the hardware scan for BleScanController on Android's BluetoothLeScanner.
 * startScanInternal checks the adapter, Bluetooth, the location service and the fine-location
 * permission, then scans in low-latency mode with no filters. Results with PROV_UUID or PROXY_UUID
 * service data go to MeshScannerManager. Any other result is reported through reportFound only if
 * isUHomeDevice accepts it. Both kinds of delivery run on the SerialExecutor. A static LRU cache
 * of device addresses fills while scanning and is emptied when a stop is attempted.
 */
package ble.scan2;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.LruCache;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.SerialExecutor;
import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.mesh.api.MeshScannerManager;
import com.galdarix.uhome.mesh.api.ScanType;
import com.galdarix.uhome.mesh.api.model.ScanResultWrapper;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;

import java.util.List;

public class BleScannerLp extends BleScanController {

    /**
     * PROV_UUID is tested before PROXY_UUID, so a record that carries both is tagged PROV.
     */
    public static final ParcelUuid PROV_UUID = ParcelUuid.fromString("00001827-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid PROXY_UUID = ParcelUuid.fromString("00001828-0000-1000-8000-00805f9b34fb");
    /**
     * Both prefix bytes are below 0x80, so comparing them with a signed Java byte works without
     * masking.
     */
    @SuppressWarnings("all")
    public static final int PREFIX_BYTE0 = 0x55;
    @SuppressWarnings("all")
    public static final int PREFIX_BYTE1 = 0x2b;

    public static final ParcelUuid UHOME_UUID = ParcelUuid.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    /**
     * Any manufacturer data under this id, even an empty array, makes isUHomeDevice accept the
     * result.
     */
    public static final int MANUFACTURER_ID = 0x0929;
    /**
     * Used with String.matches, which needs the whole name to match: "C11", "C38" and "CFC-01" to
     * "CFC-05" pass, while "C11X" and "CFC-06" fail.
     */
    public static final String DEVICE_NAME_PATTERN = "^C(11|38|hipsea-BLE)|(CFC-0[1-5])$";
    /**
     * A capacity of 35 * 512 with every entry sized 35 holds at most 512 devices before the least
     * recently used are dropped; being static, it is shared by all instances.
     */
    public static final LruCache<BluetoothDevice, String> deviceAddressCache = new LruCache<BluetoothDevice, String>(35 * 512){
        @Override
        public int sizeOf(BluetoothDevice key, String value) {
            return 35;
        }
    };
    public final ScanSettings scanSettings;

    public BleScannerLp() {
        ScanSettings.Builder builder = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        // ALL_MATCHES reports every advertisement, not only the first per device, so accepted
        // devices keep refreshing lastActiveTime through reportFound.
        builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        scanSettings = builder.build();
    }

    public final ScanCallback scanCallback = new ScanCallback() {

        public void handleScanResult(ScanResult result) {
            if (result == null) {
                uSDKLogger.d("postScanResult: result is null");
                return;
            }
            ScanRecord record = result.getScanRecord();

            if (record == null) {
                uSDKLogger.d("postScanResult: record is null");
                return;
            }

            if (hasServiceData(record, PROV_UUID)) {
                postFound(new ScanResultWrapper(result, ScanType.PROV));
            } else if (hasServiceData(record, PROXY_UUID)) {
                postFound(new ScanResultWrapper(result, ScanType.PROXY));
            } else {
                // Everything else must pass the isUHomeDevice filter.
                postScanResult(result, record);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                handleScanResult(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // error: ScanCallback#SCAN_FAILED_ALREADY_STARTED
            // 规避方案：只要遇到这个错误码，就 restartScan();
            if (SCAN_FAILED_ALREADY_STARTED == errorCode) {
                // Stops and starts the adapter scan directly, bypassing tryStopScan/tryStartScan,
                // so the scanning flag is untouched; other codes are reported as START_FAIL.
                stopScanInternal();
                startScanInternal();
            } else {
                notifyStartFailed(errorCode);
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handleScanResult(result);
        }
    };

    public final void postFound(ScanResultWrapper wrapper) {
        // Queued on the SerialExecutor, so MeshScannerManager is not called on the scan callback.
        SerialExecutor.getInstance().dispatchToThread(() -> {
            MeshScannerManager.getInstance().postFound(wrapper);
        });
    }


    public static boolean isManufacturerPrefix(byte[] manufacturer) {
        if (manufacturer == null) {
            return false;
        }
        // Needs at least two bytes; the first two must equal the prefix constants, and the rest is
        // ignored.
        if (manufacturer.length < 2) {
            return false;
        }
        return PREFIX_BYTE0 == manufacturer[0] && PREFIX_BYTE1 == manufacturer[1];
    }

    public static boolean isNameMatch(String name) {
        // A null or blank name counts as a match, so isUHomeDevice accepts any result whose
        // advertisement has no name.
        if (StringUtil.isBlank(name)) {
            return true;
        }
        return name.matches(DEVICE_NAME_PATTERN);
    }

    public static boolean isPresent(byte[] data) {
        // Unlike hasData, this counts an empty array as present.
        return data != null;
    }

    public static boolean isUHomeDeviceCoarse(ScanRecord r) {
        //ff01 广播数据
        byte[] service = getServiceData(r, UHOME_UUID);

        // For a null record, getServiceData has already caught the NullPointerException and
        // returned null, so this check still decides.
        if (r == null) {
            uSDKLogger.w("isUHomeDeviceCoarse record is null!");
            return false;
        }
        return isManufacturerPrefix(service);
    }

    public static byte[] getServiceData(ScanRecord r, ParcelUuid uuid) {
        byte[] service;
        // Any exception from the record becomes null, which callers treat as no data.
        try {
            service = r.getServiceData(uuid);
        } catch (Exception exc) {
            service = null;
        }
        return service;
    }

    public static byte[] getManufacturerData(ScanRecord r, int manufacturerId) {
        byte[] service;
        try {
            service = r.getManufacturerSpecificData(manufacturerId);
        } catch (Exception exc) {
            service = null;
        }
        return service;
    }

    public static boolean isUHomeDevice(ScanResult r) {
        ScanRecord record = r.getScanRecord();
        if (record == null) {
            uSDKLogger.d("postScanResult record is null");
            return false;
        }

        String name = record.getDeviceName();

        //ff01 广播数据
        byte[] service = getServiceData(record, UHOME_UUID);

        //厂商 广播数据
        byte[] manufacturer = getManufacturerData(record, MANUFACTURER_ID);

        // Passing any one of the three tests is enough.
        return isManufacturerPrefix(service) || isPresent(manufacturer) || isNameMatch(name);
    }

    public final boolean hasData(byte[] data) {
        return data != null && data.length > 0;
    }

    public final boolean hasServiceData(ScanRecord r, ParcelUuid uuid) {
        return hasData(getServiceData(r, uuid));
    }

    public final void postScanResult(ScanResult r, ScanRecord record) {
        if (isUHomeDevice(r)) {
            BluetoothDevice device = r.getDevice();
            // The address is read on the scan callback thread, while the bundle is built on the
            // SerialExecutor.
            String address = getDeviceAddress(device);
            SerialExecutor.getInstance().dispatchToThread(() -> {
                reportFound(address, record.getDeviceName(), r.getRssi(), record.getBytes());
            });
        }
    }

    public final String getDeviceAddress(BluetoothDevice device) {
        String address = deviceAddressCache.get(device);
        // A missing or blank cached value leads to device.getAddress(), and that result is stored.
        if (StringUtil.isNullOrBlank(address)) {
            address = device.getAddress();
            uSDKLogger.d("device<%d> address = %s, invoke device.getAddress()", device.hashCode(), address);
            deviceAddressCache.put(device, address);
        }
        return address;
    }

    @Override
    public boolean startScanInternal() {
        uSDKLogger.d("BLE", "HAL", "BleScannerImplLP startScanInternal");
        BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter();
        // Checks run in order: adapter, Bluetooth enabled, location service, permission, scanner.
        // The first failure returns false, and tryStartScan then leaves scanning false.
        if (adapter == null) {
            uSDKLogger.e("BLE", "HAL", "BleScannerImplLP startScanInternal, adapter is null");
            return false;
        }
        // bluetoothState is refreshed even when Bluetooth turns out to be off.
        setBluetoothState(BluetoothUtils.getBluetoothState());
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.e("BLE", "HAL", "BleScannerImplLP startScanInternal, bt stop!");
            return false;
        }

        Context context = SDKRuntime.getInstance().getContext();
        if (!AndroidDeviceUtil.isLocationEnable(context)) {
            uSDKLogger.e("BLE", "HAL", "BleScannerImplLP startScanInternal, location service disabled!");
            return false;
        }

        if (!AndroidDeviceUtil.checkPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            uSDKLogger.e("BLE", "HAL", "BleScannerImplLP startScanInternal, location permission is denied!");
            return false;
        }

        boolean startSuccess = true;
        try {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (null == scanner) {
                uSDKLogger.e("BLE", "HAL", "BleScannerImplLP startScanInternal,scanner is null");
                return false;
            }
            // With a null filter list every advertisement reaches scanCallback and is filtered in
            // code.
            scanner.startScan(null, scanSettings, scanCallback);
        } catch (Exception e) {
            uSDKLogger.e("BLE", "HAL", "BleScannerImplLP startScanInternal failed , %s", e.getMessage());
            startSuccess = false;
        }

        if (startSuccess) {
            uSDKLogger.d("BLE", "HAL", "BleScannerImplLP startScanInternal success !");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean stopScanInternal() {
        uSDKLogger.d("BLE", "HAL", "BleScannerImplLP stopScanInternal");
        BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter();
        if (adapter == null) {
            uSDKLogger.e("BLE", "HAL", "BleScannerImplLP stopScanInternal,adapter is null");
            return false;
        }
        setBluetoothState(BluetoothUtils.getBluetoothState());
        // With Bluetooth off there is nothing to stop, so true is returned and tryStopScan clears
        // scanning; the address cache is kept on this path.
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.e("BLE", "HAL", "BleScannerImplLP stopScanInternal, bt stop!");
            return true;
        }
        boolean stopSuccess = true;
        try {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (null == scanner) {
                uSDKLogger.e("BLE", "HAL", "BleScannerImplLP stopScanInternal,scanner is null");
                return false;
            }
            scanner.stopScan(scanCallback);
        } catch (Exception e) {
            uSDKLogger.e("BLE", "HAL", "BleScannerImplLP stopScanInternal failed , %s", e.getMessage());
            stopSuccess = false;
        } finally {
            // Runs after success, after an exception and on the null-scanner return alike.
            clearDeviceCache();
        }
        if (stopSuccess) {
            uSDKLogger.d("BLE", "HAL", "BleScannerImplLP stopScanInternal success !");
            return true;
        } else {
            return false;
        }
    }

    public final void clearDeviceCache() {
        if(deviceAddressCache.size() == 0){
            return;
        }
        deviceAddressCache.evictAll();
    }
}
