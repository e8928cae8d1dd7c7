/*
 * Scans for BLE advertisements through the Android LE scanner and sorts each result.
 * startNativeScan checks the adapter, Bluetooth state, location service and permissions, then
 * starts an unfiltered low-latency scan whose hits arrive at scanCallback. Results carrying PROV
 * or PROXY service data are wrapped and posted to MeshScannerManager. The rest must pass a native
 * support check and go to onDeviceFound with a cached MAC address; both kinds of delivery are
 * dispatched through SerialExecutor. stopNativeScan ends the scan and empties the shared address
 * cache.
 */
package ble.scan;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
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

import app.ble.BleHal;

import java.util.List;

public class BleScannerImpl extends BleScanner {

  /**
   * Full 128-bit forms of 16-bit service ids on the Bluetooth base UUID; the first feeds the
   * coarse header check, and the other two choose ScanType.PROV or PROXY.
   */
  public static final ParcelUuid UHOME_SERVICE_UUID =
      ParcelUuid.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
  public static final ParcelUuid PROV_SERVICE_UUID =
      ParcelUuid.fromString("00001827-0000-1000-8000-00805f9b34fb");
  public static final ParcelUuid PROXY_SERVICE_UUID =
      ParcelUuid.fromString("00001828-0000-1000-8000-00805f9b34fb");
  public static final int HEADER_BYTE0 = 0x55;
  public static final int HEADER_BYTE1 = 0x2b;
  public static final int COMPANY_ID = 2345;
  /**
   * Used with String.matches, so the whole name must match: C11 and CFC-03 pass, while C11X and
   * CFC-06 do not.
   */
  public static final String DEVICE_NAME_PATTERN =
      "^C(11|38|hipsea-BLE)|(CFC-0[1-5])$";
  /**
   * The budget is 1024 * 26 = 26624 and every entry weighs 52, so at most 512 addresses stay
   * cached before the least recently used one is evicted. Keys are BluetoothDevice hash codes.
   */
  public static final LruCache<Integer, String> addressCache = new LruCache<Integer, String>(1024 * 26) {
    @Override
    public int sizeOf(Integer key, String value) {
      return 52;
    }
  };


  /**
   * Returns null both when the record has no data for the UUID and when the lookup throws.
   */
  public static byte[] getServiceData(ScanRecord record, ParcelUuid serviceUuid) {
    try {
      return record.getServiceData(serviceUuid);
    } catch (Exception e) {
      return null;
    }
  }

  public static ParcelUuid getProvServiceUuid() {
    return PROV_SERVICE_UUID;
  }

  public static ParcelUuid getProxyServiceUuid() {
    return PROXY_SERVICE_UUID;
  }

  public final ScanCallback scanCallback = new ScanCallback() {
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
      handleScanResult(result);
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
      for (ScanResult s : results) {
        handleScanResult(s);
      }
    }

    // Results are dropped while Bluetooth is off. Provisioning data is tested before proxy data,
    // so a record carrying both is posted as PROV; only records with neither reach the native
    // support check.
    public void handleScanResult(ScanResult result) {
      if (!BluetoothUtils.isBluetoothIsEnable()) {
        return;
      }
      if (result == null) {
        uSDKLogger.d("postScanResult: result is null");
        return;
      }
      ScanRecord record = result.getScanRecord();
      if (record == null) {
        uSDKLogger.d("postScanResult: record is null");
        return;
      }

      if (checkServiceData(record, getProvServiceUuid())) {
        postFoundResult(new ScanResultWrapper(result, ScanType.PROV));
      } else if (checkServiceData(record, getProxyServiceUuid())) {
        postFoundResult(new ScanResultWrapper(result, ScanType.PROXY));
      } else {
        processScanResult(result, record);
      }
    }


    @Override
    public void onScanFailed(int errorCode) {
      // a scan is already running: restart it
      if (ScanCallback.SCAN_FAILED_ALREADY_STARTED == errorCode) {
        stopNativeScan();
        startNativeScan();
      } else {
        // Any other error code is reported as a start failure, with no retry.
        postStartFail(errorCode);
      }
    }
  };
  public final ScanSettings scanSettings;

  public BleScannerImpl() {
    ScanSettings.Builder builder =
        new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
    // ALL_MATCHES reports every advertisement seen, so one device can arrive many times; repeat
    // sightings are served by the address cache.
    builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
    scanSettings = builder.build();
  }

  /**
   * The post to MeshScannerManager runs on SerialExecutor rather than directly inside the scan
   * callback.
   */
  public final void postFoundResult(final ScanResultWrapper scanResultWrapper) {
    SerialExecutor.getInstance()
        .dispatchToThread(() -> MeshScannerManager.getInstance().postFound(scanResultWrapper));
  }

  /**
   * Returns 0 on success; -1 no adapter, 1 Bluetooth off, 2 location service off, 3 BLUETOOTH_SCAN
   * denied, 4 fine location denied, -2 no LE scanner, -3 startScan threw.
   */
  @Override
  public int startNativeScan() {
    uSDKLogger.d("BLE", "HAL", "BleScannerImplLP startScanInternal");
    BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter();
    if (adapter == null) {
      uSDKLogger.e("BLE", "HAL", "BleScannerImplLP startScanInternal, adapter is null");
      return -1;
    }

    int btState = BluetoothUtils.getBluetoothState();
    // The state is stored before the enabled check, so even a refused start records the current
    // Bluetooth state.
    setBtState(btState);
    if (!BluetoothUtils.isBluetoothIsEnable()) {
      uSDKLogger.e("BLE", "HAL", "BleScannerImplLP startScanInternal, bt stop!");
      return 1;
    }

    Context context = SDKRuntime.getInstance().getContext();
    boolean locationEnable = AndroidDeviceUtil.isLocationEnable(context);
    if (!locationEnable) {
      uSDKLogger.e("BLE", "HAL", "BleScannerImplLP startScanInternal, location service disabled!");
      return 2;
    }

    // BLUETOOTH_SCAN is required only when both the app's target SDK and the running system are at
    // API 31 (S) or above; otherwise this check is skipped.
    if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S
        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      if (!AndroidDeviceUtil.checkPermissions(context, Manifest.permission.BLUETOOTH_SCAN)) {
        uSDKLogger.e("BLE", "HAL", "BleScannerImplLP startScanInternal, BLUETOOTH_SCAN is denied!");
        return 3;
      }
    }

    if (!AndroidDeviceUtil.checkPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
      uSDKLogger.e("BLE", "HAL", "BleScannerImplLP startScanInternal, location permission is denied!");
      return 4;
    }
    try {
      final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
      if (scanner == null) {
        uSDKLogger.e("BLE", "HAL", "BleScannerImplLP startScanInternal,scanner is null");
        return -2;
      }
      // A null filter list delivers every advertisement; all filtering happens in
      // handleScanResult.
      scanner.startScan(null, scanSettings, scanCallback);
    } catch (Exception e) {
      uSDKLogger.e("BLE", "HAL", "BleScannerImplLP startScanInternal failed , %s", e.getMessage());
      return -3;
    }
    uSDKLogger.d("BLE", "HAL", "BleScannerImplLP startScanInternal success !");
    return 0;
  }

  /**
   * Returns true when the scan stopped or Bluetooth is already off, and false when the adapter or
   * scanner is missing or stopScan throws.
   */
  @Override
  public boolean stopNativeScan() {
    uSDKLogger.d("BLE", "HAL", "BleScannerImplLP stopScanInternal");
    BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter();
    if (adapter == null) {
      uSDKLogger.e("BLE", "HAL", "BleScannerImplLP stopScanInternal,adapter is null");
      return false;
    }

    int btState = BluetoothUtils.getBluetoothState();
    setBtState(btState);
    if (!BluetoothUtils.isBluetoothIsEnable()) {
      uSDKLogger.e("BLE", "HAL", "BleScannerImplLP stopScanInternal, bt stop!");
      return true;
    }

    try {
      final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
      if (scanner == null) {
        uSDKLogger.e("BLE", "HAL", "BleScannerImplLP stopScanInternal,scanner is null");
        return false;
      }
      scanner.stopScan(scanCallback);
    } catch (Exception e) {
      uSDKLogger.e("BLE", "HAL", "BleScannerImplLP stopScanInternal failed , %s", e.getMessage());
      return false;
    } finally {
      // Runs for the missing-scanner return and the exception path too, but not for the early
      // returns above the try.
      clearAddressCache();
    }
    uSDKLogger.d("BLE", "HAL", "BleScannerImplLP stopScanInternal success !");
    return true;
  }

  /**
   * Filtering and address lookup run on the calling thread. The dispatched task then reads the
   * name and the full raw record bytes from getBytes(), not only manufacturer data.
   */
  public final void processScanResult(final ScanResult result, final ScanRecord scanResult) {
    if (!isSupportedDevice(result)) {
      return;
    }
    final String address = getDeviceAddress(result.getDevice());

    SerialExecutor.getInstance().dispatchToThread(() -> {
      byte[] manufacturerSpecific = scanResult.getBytes();
      onDeviceFound(address, scanResult.getDeviceName(), result.getRssi(), manufacturerSpecific);
    });
  }

  /**
   * A missing or blank cached value triggers device.getAddress(), and the result is stored under
   * the device's hash code for later sightings.
   */
  public final String getDeviceAddress(BluetoothDevice device) {
    int hash = device.hashCode();
    String address = addressCache.get(hash);
    if (StringUtil.isNullOrBlank(address)) {
      address = device.getAddress();
      addressCache.put(hash,address);
      uSDKLogger.d("device<%d> address = %s, invoke device.getAddress()", hash, address);
    }
    return address;
  }

  public final void clearAddressCache() {
    if (addressCache.size() == 0) {
      return;
    }
    addressCache.evictAll();
  }

  /**
   * The declared return type is the interface, but the object returned is always the holder's
   * single BleScannerImpl.
   */
  public static DeviceScanner2 getInstance() {
    return SingletonHolder.getInstance();
  }


  public static boolean hasData(byte[] bytes) {
    return bytes != null;
  }

  /**
   * Requires non-empty service data, so a zero-length array counts as absent.
   */
  public final boolean checkServiceData(ScanRecord record, ParcelUuid parcelUuid) {
    byte[] data = getServiceData(record, parcelUuid);
    return hasBytes(data);
  }

  public static byte[] getManufacturerData(ScanRecord record,
                                           int specificCompanyId) {
    try {
      return record.getManufacturerSpecificData(specificCompanyId);
    } catch (Exception e) {
      return null;
    }
  }

  public final boolean hasBytes(byte[] bytes) {
    return bytes != null && bytes.length > 0;
  }


  /**
   * Needs at least two bytes in the right order: {0x55, 0x2b, ...} passes, while {0x55} or {0x2b,
   * 0x55} fails.
   */
  public static boolean hasHeaderBytes(byte[] serviceData) {
    if (serviceData == null) {
      return false;
    }
    if (serviceData.length < 2) {
      return false;
    }
    return HEADER_BYTE0 == serviceData[0] && HEADER_BYTE1 == serviceData[1];
  }

  /**
   * 设备名匹配：要么空，要么是符合pattern的deviceName
   *
   * @param deviceName 待匹配的deviceName
   * @return 是否匹配
   */
  public static boolean matchesNamePattern(String deviceName) {
    if (StringUtil.isBlank(deviceName)) {
      return true;
    }
    return deviceName.matches(DEVICE_NAME_PATTERN);
  }

  public static boolean isSupportedDevice(ScanResult result) {
    ScanRecord scanRecord = result.getScanRecord();
    if (scanRecord == null) {
      uSDKLogger.d("postScanResult record is null");
      return false;
    }
    // A missing name is passed as an empty string. Only a native result of 0 counts as supported;
    // any other value rejects the device.
    String deviceName = scanRecord.getDeviceName() == null ? "" : scanRecord.getDeviceName();
    int compare = BleHal.getInstance().isHaierBle(deviceName, scanRecord.getBytes());
    return compare == 0;
  }

  /**
   * 粗检设备 : 通过serviceData粗略判断是否为受支持的设备
   *
   * @param scanRecord 系统回调的扫描记录
   * @return true_此设备是受支持的设备
   */
  public static boolean isCoarseUHomeDevice(ScanRecord scanRecord) {
    if (scanRecord == null) {
      uSDKLogger.w("isUHomeDeviceCoarse record is null!");
      return false;
    }
    //serviceData头匹配
    byte[] uHSD = getServiceData(scanRecord, UHOME_SERVICE_UUID);
    return hasHeaderBytes(uHSD);
  }

  /**
   * The nested holder is initialised on its first use, so the scanner and its settings are built
   * only then.
   */
  public static class SingletonHolder {
    public static final BleScannerImpl INSTANCE = new BleScannerImpl();

    public static BleScannerImpl getInstance() {
      return INSTANCE;
    }
  }
}
