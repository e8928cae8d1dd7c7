/*
 * Declares the single contract that plugin actions call to start or stop each way of binding a
 * device: discovered Wi-Fi devices, devices without Wi-Fi, slave devices, camera-scanned QR codes,
 * BLE, QR code strings, router updates and QC binding. Results come back only through the callback
 * objects passed in, so every method returns void.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.plugin;

import android.app.Activity;

import com.galdarix.uhome.nfc.service.entity.NFCInfo;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.BindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.QCBindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.QRCodeImageCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.SlaveBindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.StopSlaveBindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.StringCallback;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;

public interface BindConfigProvider {
    /**
     * Both discovered-device and NFC details are accepted, and timeoutInterval is passed through
     * unchanged to whatever implementation runs the bind.
     */
    void bindDeviceDiscoverWithWiFi(final WiFiInfo wiFiInfo, final DiscoverDevInfo discoverDevInfo, final NFCInfo nfcInfo, final int timeoutInterval, final BindCallback bindCallback);
    void bindDeviceWithoutWiFi(final String deviceId, final BindCallback bindCallback);
    void bindSlaveDevices(final String password, final int timeoutInterval, final SlaveBindCallback slaveBindCallback);
    void stopBindSlaveDevices(final StopSlaveBindCallback stopSlaveBindCallback);
    /**
     * Takes two callbacks: one for the QR code bitmap that the camera-scan flow produces, and one
     * for the final bind outcome.
     */
    void bindDeviceByCameraScanQRCode(final WiFiInfo wiFiInfo, final String uplusId, final String productCode, final int timeoutInterval, final QRCodeImageCallback qrCodeImageCallback, final BindCallback bindCallback);
    void bindDeviceWithBle(final DiscoverDevInfo bleDeviceInfo, final int timeoutInterval, final BindCallback bindCallback);
    void bindDeviceByQRCode(final String qrCode, final int timeoutInterval, final BindCallback bindCallback);
    /**
     * Reports through two channels, a bind callback and a separate string callback for the bind
     * source.
     */
    void getBindUserPhoneNumSuffix(final String uplusId, final BindCallback bindCallback, final StringCallback bindSourceCallback);
    void updateRouterInfo(final WiFiInfo wiFiInfo, final String uplusId, final BindCallback bindCallback);
    /**
     * Needs an Activity as context and an isQQ flag, and reports through its own QC callback
     * rather than a BindCallback.
     */
    void startQCBind(final String uid, final Activity context, final QCBindCallback qcBindCallback, final boolean isQQ);
    /**
     * Takes no arguments, so it can act only on the QC session that startQCBind set up.
     */
    void retryQCBind();
    void stopQCBind();
}
