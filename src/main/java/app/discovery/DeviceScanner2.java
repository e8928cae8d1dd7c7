/*
 * Discovers nearby devices by repeatedly asking the Wi-Fi discovery service for scan results and
 * turning matching SSIDs into ScanDevice entries. Callers must call start before scanning;
 * startScan and stopScan then run startScanTask or stopScanTask on a background task and pass the
 * resulting ErrorConst to a callback. startScanTask sets scanning and launches discoverDevices,
 * which runs one pass every SCAN_INTERVAL_MS. Each pass is parsed by createDevice and compared
 * with the devices map by syncDevices, and each addition or removal is posted to the listener on
 * the UI thread. The map is guarded by this object's monitor, and stopScanTask clears scanning,
 * reports every device as removed and empties it.
 */
package app.discovery;

import app.device.session.LegacyDeviceListener;
import app.device.session.ScanDevice;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.hiwifi.HiWifiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于发现设备
 */
@Deprecated
public class DeviceScanner2 {

    /**
     * Holds the shared instance, which is built when this holder class is first used, for example
     * through getInstance.
     */
    public static class InstanceHolder {
        public static DeviceScanner2 INSTANCE = new DeviceScanner2();
        public static DeviceScanner2 getInstance() { return INSTANCE; }
    }

    /** 设备扫描任务的重复执行时间间隔 ms */
    public static final int SCAN_INTERVAL_MS = 5000;
    /**
     * Read on the UI thread by each posted notification, so a listener set after a change was
     * posted still receives it; a null listener drops the callback with a warning.
     */
    public LegacyDeviceListener listener;
    /**
     * True from a successful startScanTask until stopScanTask; it keeps the discovery loop going
     * and decides whether a pass's results are applied.
     */
    public AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * Set by start and cleared by stop; both scan entry points return ERR_USDK_UNSTARTED while it
     * is false, but clearing it does not end a loop that is already running.
     */
    public AtomicBoolean running = new AtomicBoolean(false);
    /** Id of the most recently entered discovery loop. Older loops end at their next check. */
    private final AtomicInteger loopId = new AtomicInteger(0);

    /**
     * Current devices keyed by ScanDevice id; the shown methods read and write it only while
     * holding this object's monitor.
     */
    public HashMap<String, ScanDevice> devices = new HashMap<>();

    /**
     * 构造函数
     */
    public DeviceScanner2() {
    }

    public void start() {
        running.set(true);
    }

    public void stop() {
        running.set(false);
    }

    /**
     * 获取单例
     */
    public static DeviceScanner2 getInstance() {
        return InstanceHolder.getInstance();
    }
    /**
     * 设置设备状态监听器
     *
     * @param listener 监听器
     */
    public void setListener(LegacyDeviceListener listener) {
        this.listener = listener;
    }
    /**
     * 获取设备列表
     *
     * @return 列表
     */
    public synchronized ArrayList<ScanDevice> getDevices() {
        // Copies the values while holding the lock, so callers can iterate the result while
        // discovery keeps changing the map.
        return new ArrayList<>(devices.values());
    }
    /**
     * 开始设备扫描
     *
     * @param callback 返回结果callback
     */
    public void startScan(final ISimpleCallback callback) {
        new uSDKAsyncTask<Void, Void, ErrorConst>() {
            @Override
            public ErrorConst doInBackground(Void... voids) {
                // Runs off the UI thread because startScanTask returns an error when called on the
                // main looper.
                return checkStartConditions(DeviceScanner2.this);
            }
            @Override
            public void onPostExecute(ErrorConst error) {
                if (null != callback) {
                    callback.onCallback(error);
                } else {
                    uSDKLogger.w("SEARCH", MODULE_NAME,
                            "startScan callback is null,so give up callback");
                }
            }
        }.execute();
    }

    public static ErrorConst checkStartConditions(DeviceScanner2 scanner) {
        return scanner.startScanTask();
    }

    public static void runDiscoveryLoop(DeviceScanner2 scanner) {
        scanner.discoverDevices();
    }

    public final void notifyListener(final ScanDevice device, final boolean added) {
        UIPoster.getInstance().post(() -> {
            LegacyDeviceListener deviceListener = listener;
            if (null == deviceListener) {
                uSDKLogger.w("SEARCH", MODULE_NAME,
                        "DeviceListener is null so give up this callback: <%s-%s>",
                        device.getId(), added);
                return;
            }
            if (added) {
                deviceListener.onStatusChanged(device);
            } else {
                deviceListener.onStatusRemoved(device);
            }
        });
    }

    public final ErrorConst startScanTask() {
        // A call made on the main looper gets
        // ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD; startScan avoids this by calling
        // from a background task.
        if (android.os.Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("SEARCH", MODULE_NAME, "checkConditions error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }
        if (!running.get()) {
            uSDKLogger.d("SEARCH", MODULE_NAME, "SDK is not running");
            return ErrorConst.ERR_USDK_UNSTARTED;
        }
        // Checking and setting the flag under the monitor keeps two concurrent callers from both
        // starting a loop; the second one gets ERR_USDK_DEVICE_SCANNING.
        synchronized (this) {
            if (scanning.get()) {
                return ErrorConst.ERR_USDK_DEVICE_SCANNING;
            }
            scanning.set(true);
        }
        new uSDKAsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                uSDKLogger.d("SEARCH", MODULE_NAME, "start scan ScanDevice");
                runDiscoveryLoop(DeviceScanner2.this);
                uSDKLogger.d("SEARCH", MODULE_NAME, "end scan ScanDevice");
                return null;
            }
        }.execute();
        // OK only means the loop was scheduled, not that any device has been found yet.
        return ErrorConst.RET_USDK_OK;
    }
    /**
     * 停止设备扫描
     *
     * @param callback 返回结果callback
     */
    public void stopScan(final ISimpleCallback callback) {
        new uSDKAsyncTask<Void, Void, ErrorConst>() {
            @Override
            public ErrorConst doInBackground(Void... voids) {
                return checkStopConditions(DeviceScanner2.this);
            }

            @Override
            public void onPostExecute(ErrorConst error) {
                if (null != callback) {
                    callback.onCallback(error);
                } else {
                    uSDKLogger.w("SEARCH", MODULE_NAME,
                            "stopScan callback is null,so give up callback");
                }
            }
        }.execute();
    }

    public static ErrorConst checkStopConditions(DeviceScanner2 scanner) {
        return scanner.stopScanTask();
    }

    public final ErrorConst stopScanTask() {
        uSDKLogger.d("SEARCH", MODULE_NAME, "stop scan ScanDevice");
        if (android.os.Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("SEARCH", MODULE_NAME, "checkConditions error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }
        if (!running.get()) {
            uSDKLogger.d("SEARCH", MODULE_NAME, "SDK is not running");
            return ErrorConst.ERR_USDK_UNSTARTED;
        }
        // Clearing scanning under the same monitor that guards result handling means a discovery
        // callback that arrives later finds scanning false and leaves the emptied map alone.
        synchronized (this) {
            scanning.set(false);
            // 通知监听器所有设备已移除
            for (ScanDevice device : devices.values()) {
                // Removal callbacks are only posted here and run later on the UI thread, after the
                // lock has been released.
                notifyListener(device, false);
            }
            devices.clear();
        }
        return ErrorConst.RET_USDK_OK;
    }

    public final void discoverDevices() {
        // One discovery pass runs per SCAN_INTERVAL_MS until scanning is cleared or a newer loop starts.
        final int myLoopId = loopId.incrementAndGet();
        while (scanning.get() && myLoopId == loopId.get()) {
            HiWifiService.getInstance().discoverDevice(hiWifiScanDevices -> {
                // Only entries that have a MAC and an SSID ending in "z" reach createDevice, which
                // can still return null for an unknown prefix or too few parts; syncDevices skips
                // null entries.
                List<ScanDevice> scanDevices = ListUtil.map(hiWifiScanDevices, (hiWifiScanDevice) -> {
                            return hiWifiScanDevice != null
                                    && !TextUtils.isEmpty(hiWifiScanDevice.getMac())
                                    && !TextUtils.isEmpty(hiWifiScanDevice.getSsid())
                                    && hiWifiScanDevice.getSsid().endsWith("z");
                        },
                        (hiWifiScanDevice) -> {
                            return createDevice(hiWifiScanDevice.getSsid(), hiWifiScanDevice.getMac());
                        });

                synchronized (DeviceScanner2.this) {
                    // Checked again under the lock because this callback may arrive after
                    // stopScanTask has cleared the map.
                    if (scanning.get()) {
                        syncDevices(scanDevices);
                    }
                }
            });
            // The flags are read again only after this sleep, so a stop or a newer loop can take
            // up to SCAN_INTERVAL_MS to end this loop.
            SystemClock.sleep(SCAN_INTERVAL_MS);
        }
    }

    /**
     * Must run while holding this object's monitor. New ids are added and reported as added, known
     * ids are updated in place with no callback, and ids missing from the pass are removed and
     * reported as removed. Example: with map {A, B} and pass [B, C], C is added, B is refreshed
     * and A is removed.
     */
    public final void syncDevices(List<ScanDevice> hiWifiScanDevices) {
        // Starts as a copy of every known device; each one seen in this pass is struck off, and
        // whatever is left at the end is treated as gone.
        final HashMap<String, ScanDevice> deprecatedDevices = new HashMap<>(devices);
        uSDKLogger.d("SEARCH", MODULE_NAME, "syncDevices hiWifiScanDevices <%s>",
                hiWifiScanDevices.toString());

        for (ScanDevice hiWifiScanDevice : hiWifiScanDevices) {
            if (null == hiWifiScanDevice) {
                continue;
            }
            ScanDevice scanDevice = devices.get(hiWifiScanDevice.getId());
            if (null == scanDevice) {
                devices.put(hiWifiScanDevice.getId(), hiWifiScanDevice);
                notifyListener(hiWifiScanDevice, true);
                continue;
            }
            // A repeated id within one pass finds the entry already in the map, so it is reported
            // as added at most once.
            deprecatedDevices.remove(scanDevice.getId());
            if (!scanDevice.getDevId().equals(hiWifiScanDevice.getDevId())) {
                uSDKLogger.d("SEARCH", MODULE_NAME,
                        "syncDevices %s devId change to %s", hiWifiScanDevice.getId(), hiWifiScanDevice.getDevId());
                scanDevice.setDevId(hiWifiScanDevice.getDevId());
            }
            if (!scanDevice.getConfigType().equals(hiWifiScanDevice.getConfigType())) {
                uSDKLogger.d("SEARCH", MODULE_NAME,
                        "syncDevices  %s ConfigType change to %s", hiWifiScanDevice.getId(), hiWifiScanDevice.getConfigType());
                scanDevice.setConfigType(hiWifiScanDevice.getConfigType());
            }
            if (scanDevice.isSupportNoPwdConfig() != hiWifiScanDevice.isSupportNoPwdConfig()) {
                uSDKLogger.d("SEARCH", MODULE_NAME,
                        "syncDevices %s SupportNoPwdConfig change to %s", hiWifiScanDevice.getId(), hiWifiScanDevice.isSupportNoPwdConfig());
                scanDevice.setSupportNoPwdConfig(hiWifiScanDevice.isSupportNoPwdConfig());
            }
        }

        for (ScanDevice scanDevice : deprecatedDevices.values()) {
            devices.remove(scanDevice.getId());
            notifyListener(scanDevice, false);
        }
        deprecatedDevices.clear();
    }

    public final ScanDevice createDevice(String ssid, String mac) {
        // Example: "U-ABC123z" gives the flag "ABC123z", the name "ABC" and the number "123z"; a
        // flag shorter than four characters gives null.
        if (ssid.startsWith(SMART_PREFIX)) {
            final String deviceNameFlag = ssid.substring(SMART_PREFIX.length());
            if (deviceNameFlag.length() < 4) {
                return null;
            }
            final String deviceName = deviceNameFlag.substring(0, deviceNameFlag.length()-4);
            final String number = deviceNameFlag.substring(deviceNameFlag.length()-4);
            return new ScanDevice(SMART_VENDOR, deviceName, number, "", "", ssid, ssid, false, mac);
        }
        if (ssid.startsWith(SMART_PREFIX2)) {
            // Example: "uplus-v-n-s-xmt-abz" splits into six parts, giving vendor "v", name "n",
            // serial "s", middle type "mt" (first character dropped) and txtVer "abz". The devId
            // is "uplus-v-n-s-xmt", and because txtVer ends in "z" the boolean argument is true.
            // With five parts, or more than six, txtVer is empty and devId is the whole SSID.
            final String[] deviceSplit = ssid.split("-");
            if (deviceSplit.length < 5 || deviceSplit[4].isEmpty()) {
                return null;
            }
            final String vendor = deviceSplit[1];
            final String deviceName = deviceSplit[2];
            final String serialNumber = deviceSplit[3];
            final String middleType = deviceSplit[4].substring(1);
            final String txtVer = (deviceSplit.length == 6) ? deviceSplit[5] : "";
            final String devId = (deviceSplit.length == 6) ?
                    ssid.substring(0,ssid.lastIndexOf('-')) : ssid;
            final boolean bnpc = txtVer.endsWith("z");
            return new ScanDevice(vendor, deviceName, serialNumber, middleType, txtVer, ssid, devId, bnpc, mac);
        }
        return null;
    }

    private static final String MODULE_NAME = "SCA";
    private static final String SMART_PREFIX = "U-";
    private static final String SMART_PREFIX2 = "uplus-";
    private static final String SMART_VENDOR = "haier";
}
