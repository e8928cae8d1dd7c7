/*
 * Singleton implementation of passive device discovery. It turns BLE or soft-AP scan results found
 * by the app into ConfigurableDevice objects delivered through callbacks. BLE input, either a
 * ScanRecord or raw bytes parsed reflectively into one, goes through decodeOnWorker, which moves
 * the work off the main looper. decodeMessage applies a coarse device check, decodes the advert
 * through BleHal, parses the JSON result into BleDeviceAddInfo and hands it to DeviceSearchHelper.
 * Soft-AP results go straight to DeviceSearchHelper, and setSDKInfo stores the app id and key in
 * SDKRuntime.
 */
package scanner;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.search.json.notify.BleGbDeviceAddNotify;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKStartOptions;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import com.galdarix.uhome.usdk.scanner.DevicePassiveScanner;

import app.ble.BleHal;
import app.scanner.ConnectChannel;
import app.scanner.DeviceEntry2;
import app.scanner.DeviceSearchHelper;
import ble.scan2.BleScannerLp;
import device.BleDeviceAddInfo;
import softap.parse.DeviceIdUtils;

/**
 * 被动搜索实现单例类<br>
 * It's a implement of DevicePassiveScanner interface.
 *
 * @see DevicePassiveScanner
 *
 */

public class PassiveScanner implements DevicePassiveScanner {

    private static final String TAG = "PassiveScanner";

    /**
     * Holder idiom: the single instance is created lazily and thread-safely on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static final PassiveScanner INSTANCE = new PassiveScanner();

        private static PassiveScanner getInstance() {
            return INSTANCE;
        }
    }

    public static DevicePassiveScanner getInstance() {
        return InstanceHolder.getInstance();
    }

    private PassiveScanner() {
        uSDKLogger.d("%s create and manager = %s", TAG, uSDKManager.getSingleInstance());
    }

    /**
     * 处理系统扫描回调得到的BLE扫描结果<br>
     * Handle a BLE scan result from the system scan callback.
     *
     * @param result 系统回调的扫描结果<br>
     *               scan result from the system callback
     * @param D 返回ConfigurableDevice对象的回调<br>
     *          callback that receives the ConfigurableDevice object.
     */
    @Override
    public void onBleScanResult(ScanResult result, final ICallback<ConfigurableDevice> D) {
        final BluetoothDevice device = result.getDevice();
        final ScanRecord scanRecord = result.getScanRecord();
        // A result without a device still proceeds, with an empty address passed on to the
        // decoder.
        final String address = null != device ? device.getAddress() : "";

        // Reported synchronously on the caller's thread, before any switch to a worker thread.
        if (null == scanRecord) {
            uSDKError err = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            err.setDescription("ScanRecord is null!");
            CallbackCaller.failure(D, err);
            return;
        }

        decodeOnWorker(address, result.getRssi(), scanRecord, D);
    }

    @Override
    public void onBleScanResult(String address, int rssi, byte[] scanRecord, ICallback<ConfigurableDevice> D) {
        // An empty array is rejected the same way as null.
        if (null == scanRecord || scanRecord.length == 0) {
            uSDKError err = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            err.setDescription("scanRecord raw data is null!");
            CallbackCaller.failure(D, err);
            return;
        }

        // Null means the platform parser failed or threw.
        ScanRecord record = parseScanRecord(scanRecord);
        if (null == record) {
            uSDKError err = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            err.setDescription("parseScanRecord result null!");
            CallbackCaller.failure(D, err);
            return;
        }

        decodeOnWorker(address, rssi, record, D);
    }

    @Override
    public boolean validateBleDevice(byte[] scanRecord) {
        // Returns false for null, empty or unparseable bytes, with no separate reason.
        ScanRecord record = parseScanRecord(scanRecord);
        if (null == record) {
            return false;
        }
        return validateBleDevice(record);
    }

    @Override
    public boolean validateBleDevice(ScanRecord record) {
        // Only a coarse check. The full decode in decodeMessage can still fail for a record that
        // passes here.
        return BleScannerLp.isUHomeDeviceCoarse(record);
    }

    /**
     * @param ssid 热点得SSID
     * @param MD 热点中密文类型的设备信息<br>
     *           device description, as cipher text.
     * @param D 返回ConfigurableDevice对象的回调<br>
     *          Callback that receives the ConfigurableDevice object.
     */
    @Override
    public void onApScanResult(String ssid, String MD, final ICallback<ConfigurableDevice> D) {
        // Handling of the SSID and cipher text is left to DeviceSearchHelper. A success is wrapped
        // in a ConfigurableDevice and a failure is passed through.
        DeviceSearchHelper.handleSoftApResult(ssid, MD, new ICallback<UHomeDeviceInfo>() {
            @Override
            public void onSuccess(UHomeDeviceInfo data) {
                CallbackCaller.success(D, new ConfigurableDevice(data));
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.onFailure(D,error);
            }
        });
    }

    @Override
    public boolean validateAPDevice(String ssid, String mark) {
        // Checks only that mark is non-blank and that the SSID passes DeviceIdUtils.isValidName.
        // The cipher text itself is not inspected.
        return StringUtil.isNotBlank(mark) && DeviceIdUtils.isValidName(ssid);
    }

    /**
     * @param options 设置sdk信息<br>
     *                set sdk start information<br>
     * @return 错误码<br>
     *         error code<br>
     *         注: 设置完成之后可以在<i>SDKRuntime</i>直接获取AppId和AppKey<br>
     *         Note: After setting, the AppId and AppKey can be read directly from <i>SDKRuntime</i>.<br>
     *
     * @see SDKRuntime
     * @see uSDKStartOptions
     */
    @Override
    public uSDKError setSDKInfo(uSDKStartOptions options) {
        // Both app id and key must be non-blank. On any error nothing is written, so values set
        // earlier stay in SDKRuntime.
        if (null == options) {
            return ErrorConst.ERR_USDK_INVALID_PARAM.toError();
        }

        if (StringUtil.isNullOrBlank(options.getAppID())
                || StringUtil.isNullOrBlank(options.getAppKey())) {
            return ErrorConst.ERR_USDK_INVALID_PARAM.toError();
        }

        SDKRuntime runtime = SDKRuntime.getInstance();
        runtime.setAppId(options.getAppID());
        runtime.setAppKey(options.getAppKey());

        return uSDKError.RET_USDK_OK;
    }

    private void decodeOnWorker(final String address, final int rssi, final ScanRecord record, final ICallback<ConfigurableDevice> D) {
        // Called on the main thread, decoding and its callbacks run in an async task. Otherwise
        // they run inline, so callbacks may arrive on either kind of thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKAsyncTask.execute(() -> decodeMessage(address, rssi, record, D));
        } else {
            decodeMessage(address, rssi, record, D);
        }
    }

    private void decodeMessage(String address, int rssi, ScanRecord record, final ICallback<ConfigurableDevice> D) {
        if (!validateBleDevice(record)) {
            CallbackCaller.failure(D, ErrorConst.ERR_USDK_DEVICE_INVALID.toError());
            return;
        }

        // The decoder receives the address, advertised name, RSSI and raw record bytes, and
        // returns a JSON string. Null or blank means failure.
        final String message = BleHal.getInstance().decode(address, record.getDeviceName(), rssi, record.getBytes());
        if (StringUtil.isNullOrBlank(message)) {
            uSDKError e = ErrorConst.ERR_INTERNAL.toError();
            e.setDescription("Decode message error!");
            CallbackCaller.failure(D, e);
            uSDKLogger.e("%s: decode message is null or blank!", TAG);
            return;
        }

        uSDKLogger.d("%s: decode message = %s", TAG, message);
        try {
            // The "gb_decode_result" field is itself a JSON string and is parsed a second time.
            // Any exception from either parse, the conversion or starting the search is reported
            // as "Parse message error!".
            final BleDeviceAddInfo info = BleDeviceAddInfo.fromNotify(JSON.parseObject(JSON.parseObject(message).getString("gb_decode_result"), BleGbDeviceAddNotify.class));
            notifyBleDeviceAdded(ConnectChannel.BLE.createEntry(info), D);
        } catch (Exception e) {
            uSDKError err = ErrorConst.ERR_INTERNAL.toError();
            err.setDescription("Parse message error!");
            CallbackCaller.failure(D, err);
            uSDKLogger.e("%s: parsed message error %s", TAG, e);
        }
    }

    /**
     * Runs the BLE device search and wraps its UHomeDeviceInfo result in a ConfigurableDevice.
     * Failures are passed to the caller's callback unchanged.
     */
    private void notifyBleDeviceAdded(DeviceEntry2<?> entry, final ICallback<ConfigurableDevice> D) {
        DeviceSearchHelper.searchDevice(entry, ConnectChannel.BLE, new ICallback<UHomeDeviceInfo>() {
            @Override
            public void onSuccess(UHomeDeviceInfo data) {
                CallbackCaller.success(D, new ConfigurableDevice(data));
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.onFailure(D, error);
            }
        });
    }

    private static ScanRecord parseScanRecord(byte[] scanRecord) {
        if (null == scanRecord || scanRecord.length == 0) {
            return null;
        }

        try {
            // Calls the static ScanRecord.parseFromBytes through reflection, hence the null
            // receiver. The Object cast keeps the array as a single argument instead of spreading
            // it as varargs, and any reflection failure is logged and null returned.
            return (ScanRecord)android.bluetooth.le.ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class).invoke(null, (Object)scanRecord);
        } catch (Exception e) {
           uSDKLogger.e("%s: parseScanRecord error %s", TAG, e);
        }
        return null;
    }
}
