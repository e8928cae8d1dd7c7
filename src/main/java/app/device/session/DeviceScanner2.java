/*
 * Process-wide facade over one DeviceScanner3 instance. Most calls forward to that scanner, and
 * empty device IDs are answered locally with null or an empty string before they reach it. The
 * running flag is set by start and cleared by stop without touching the scanner, and both report
 * success to the callback at once. Because of this, isRunning and isScanning are independent and
 * can disagree. The deprecated members remain as no-ops or return an empty list.
 */
package app.device.session;

import android.text.TextUtils;

import app.discovery.DeviceScanner3;
import com.galdarix.uhome.usdk.base.api.DevicePowerInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.ScanState;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import java.util.ArrayList;
import java.util.List;

public class DeviceScanner2 {

    /**
     * Written only by start and stop, and read by isRunning. It is a plain field with no
     * synchronization.
     */
    public boolean running = false;
    public final DeviceScanner3 scanner = new DeviceScanner3();

    public static DeviceScanner2 getInstance() {
        return InstanceHolder.get();
    }

    public void start(ISimpleCallback callback) {
        running = true;
        CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
    }

    @Deprecated
    public List<ScanDevice> getDeviceList() {
        // Each call returns a new empty list, so callers can modify the result without side
        // effects.
        return new ArrayList<>();
    }

    public ScanState getScanState() {
        return scanner.getScanState();
    }

    public void stop(ISimpleCallback callback) {
        running = false;
        CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
    }

    /**
     * 判断是否扫描
     */
    public boolean isScanning() {
        return scanner.isScanning();
    }

    public void startDiscovery() {
        scanner.resumeSoftApDiscovery();
    }

    public void stopDiscovery() {
        scanner.pauseSoftApDiscovery();
    }

    /**
     * 获取设备活动状态
     *
     * @param deviceId 设备 ID
     * @return 返回设备活动状态
     */
    public DevicePowerInfo getPowerInfo(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) return null;
        return scanner.getDevicePowerInfo(deviceId);
    }

    /**
     * Clearing is done by stopping the underlying scan. The callback is handed on, so its result
     * comes from the scanner.
     */
    public void clearDevices(ISimpleCallback callback) {
        scanner.stopScan(callback);
    }

    /**
     * Starts a scan on the underlying scanner and passes the handler and callback through
     * unchanged.
     */
    public void connectDevice(DeviceErrorCodes oldHandler, ISimpleCallback callback) {
        scanner.startScan(oldHandler, callback);
    }

    public String getDeviceField(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) return "";
        return scanner.getProductCode(deviceId);
    }

    public boolean isRunning() {
        return running;
    }

    public void addStateListener(DeviceListener2 listener) {
        scanner.setDeviceListener(listener);
    }

    public List<UHomeDeviceInfo> getDevices() {
        return scanner.getPublishedDevices();
    }

    public void addCallback(DeviceDiscovery discovery) {
        scanner.addMeshListener(discovery);
    }

    public void setEnabled(boolean enable) {
        scanner.setSoftApEnabled(enable);
    }

    /**
     * The single instance is created when this holder class is first loaded, which the JVM does
     * once and thread-safely.
     */
    public static class InstanceHolder {
        public static final DeviceScanner2 instance = new DeviceScanner2();
        public static DeviceScanner2 get() {return instance;}
    }

    public UHomeDeviceInfo getDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) return null;
        return scanner.getPublishedDevice(deviceId);
    }

    /**
     * 注册设备状态监听接口
     */
    @Deprecated
    public void registerListener(LegacyDeviceListener listener) {}

    @Deprecated
    public void startLegacy(ISimpleCallback callback) {}

    @Deprecated
    public void stopLegacy(ISimpleCallback callback) {}
}
