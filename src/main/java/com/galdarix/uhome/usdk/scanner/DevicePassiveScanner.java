package com.galdarix.uhome.usdk.scanner;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.galdarix.uhome.usdk.api.uSDKStartOptions;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import scanner.PassiveScanner;

/**
 * Entry points for scan results the host app gathers itself, by BLE or hotspot. Found devices are
 * delivered through the callback, not returned.
 */
public interface DevicePassiveScanner {
    /**
     * Callers depend only on this interface; the instance comes from PassiveScanner.getInstance().
     */
    static DevicePassiveScanner sharedScanner() {
        return PassiveScanner.getInstance();
    }

    /**
     * 设置SDK参数
     *
     * @param options SDK启动参数
     * @return 设置结果
     */
    uSDKError setSDKInfo(uSDKStartOptions options);

    /**
     * 接收蓝牙扫描结果并处理回调
     *
     * @param scanResult 蓝牙扫描到的设备结果
     * @param callback   数据返回回调
     */
    void onBleScanResult(ScanResult scanResult, ICallback<ConfigurableDevice> callback);

    /**
     * 接收蓝牙扫描结果并处理回调
     *
     * @param advertiseData    蓝牙设备信息
     * @param rssi             信号强度
     * @param manufacturerData 蓝牙广播数据
     * @param callback         数据返回回调
     */
    void onBleScanResult(String advertiseData, int rssi, byte[] manufacturerData, ICallback<ConfigurableDevice> callback);


    /**
     * 接收热点扫描结果并处理回调
     *
     * @param ssid     热点ssid
     * @param deviceId deviceId
     * @param callback 数据返回回调
     */
    void onApScanResult(String ssid, String deviceId, ICallback<ConfigurableDevice> callback);

    /**
     * 扫模块参数过滤
     *
     * @param scanRecord 蓝牙
     * @return 是否过滤成功
     */
    boolean validateBleDevice(ScanRecord scanRecord);

    /**
     * 扫模块参数过滤
     *
     * @param scanRecord 字节数据
     * @return 是否过滤成功
     */
    boolean validateBleDevice(byte[] scanRecord);

    /**
     * 扫模块参数过滤
     *
     * @param ssid     热点名称
     * @param deviceId deviceId
     * @return 是否过滤成功
     */
    boolean validateAPDevice(String ssid, String deviceId);

}
