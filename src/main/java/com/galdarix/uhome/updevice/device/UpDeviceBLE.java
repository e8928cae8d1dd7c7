/*
 * Starts and cancels a fetch of a device's Bluetooth history data, each answered asynchronously
 * with a text result.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.common.UpDeviceResult;

import io.reactivex.Observable;

/**
 * 蓝牙历史数据的同步。
 */
public interface UpDeviceBLE {

    Observable<UpDeviceResult<String>> fetchBLEHistoryData();

    Observable<UpDeviceResult<String>> cancelFetchBLEHistoryData();
}
