/*
 * Bluetooth scan notifications: scan start, a found BleInfo, or a failure code and message.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.BleInfo;

/**
 * 扫描蓝牙通知
 */
public interface OnScanCallback {

    void onStartScan();

    void onSuccess(BleInfo config);

    void onFailure(String code, String message);
}
