/*
 * Implements the bind provider by forwarding each call, with its arguments in the same order, to
 * the BindConfigManager singleton. No state is kept here and no call does any checking or
 * conversion, so null arguments, timeouts and callbacks reach the manager exactly as the caller
 * gave them. Because each method fetches the singleton again, every instance of this class drives
 * the same manager and shares whatever bind session it holds. Any ordering rule between calls,
 * such as starting a QC bind before retrying or stopping it, is therefore enforced by the manager,
 * not here.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.plugin;

import android.app.Activity;

import com.galdarix.uhome.nfc.service.entity.NFCInfo;
import com.galdarix.uhome.uplus.upbindconfigplugin.BindConfigManager;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.BindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.QCBindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.QRCodeImageCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.SlaveBindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.StopSlaveBindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.StringCallback;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;

/**
 * Holds no fields, so one instance can be shared by every action that asks the plugin manager for
 * its provider.
 */
public class BindConfigProviderImpl implements BindConfigProvider {

    @Override
    public void bindDeviceDiscoverWithWiFi(WiFiInfo wiFiInfo, final DiscoverDevInfo discoverDevInfo, final NFCInfo nfcInfo, final int timeoutInterval,final BindCallback bindCallback) {
        // Wi-Fi info, discovered device, NFC info and timeout go straight to the manager, and the
        // result arrives later through bindCallback.
        BindConfigManager.getInstance().bindDeviceDiscoverWithWiFi(wiFiInfo,discoverDevInfo,nfcInfo,timeoutInterval,bindCallback);
    }

    @Override
    public void bindDeviceWithoutWiFi(final String deviceId, final BindCallback bindCallback) {
        BindConfigManager.getInstance().bindDeviceWithoutWiFi(deviceId,bindCallback);
    }

    @Override
    public void updateRouterInfo(final WiFiInfo wiFiInfo, final String uplusId, final BindCallback bindCallback) {
        // This method sits earlier in the class than in the interface, but the argument order is
        // the same as the interface's.
        BindConfigManager.getInstance().updateRouterInfo(wiFiInfo,uplusId,bindCallback);
    }

    @Override
    public void bindSlaveDevices(final String password, final int timeoutInterval, final SlaveBindCallback slaveBindCallback) {
        // The password and timeout are handed on untouched; progress and results come through
        // slaveBindCallback.
        BindConfigManager.getInstance().bindSlaveDevices(password,timeoutInterval,slaveBindCallback);
    }

    @Override
    public void stopBindSlaveDevices(final StopSlaveBindCallback stopSlaveBindCallback) {
        // Stopping is also reported asynchronously, through stopSlaveBindCallback rather than a
        // return value.
        BindConfigManager.getInstance().stopBindSlaveDevices(stopSlaveBindCallback);
    }

    @Override
    public void bindDeviceByCameraScanQRCode(final WiFiInfo wiFiInfo, final String uplusId, final String productCode, final int timeoutInterval, final QRCodeImageCallback qrCodeImageCallback, final BindCallback bindCallback) {
        // The same pair of callbacks goes to the manager, so the QR image and the bind result can
        // reach one listener object that implements both.
        BindConfigManager.getInstance().bindDeviceByCameraScanQRCode(wiFiInfo,uplusId,productCode,timeoutInterval,qrCodeImageCallback,bindCallback);
    }

    @Override
    public void bindDeviceWithBle(final DiscoverDevInfo bleDeviceInfo, final int timeoutInterval, final BindCallback bindCallback) {
        BindConfigManager.getInstance().bindDeviceWithBle(bleDeviceInfo,timeoutInterval,bindCallback);
    }

    @Override
    public void bindDeviceByQRCode(final String qrCode, final int timeoutInterval, final BindCallback bindCallback) {
        BindConfigManager.getInstance().bindDeviceByQRCode(qrCode,timeoutInterval,bindCallback);
    }

    @Override
    public void getBindUserPhoneNumSuffix(String uplusId, BindCallback bindCallback, StringCallback bindSourceCallback) {
        // Both callbacks are forwarded, so the phone-number suffix and the bind source come back
        // separately.
        BindConfigManager.getInstance().getBindUserPhoneNumSuffix(uplusId,bindCallback,bindSourceCallback);
    }

    @Override
    public void startQCBind(String uid, Activity context, QCBindCallback qcBindCallback, boolean isQQ) {
        // The Activity is passed straight to the manager as its context for the QC bind.
        BindConfigManager.getInstance().startQCBind(uid,context,qcBindCallback,isQQ);
    }

    @Override
    public void retryQCBind() {
        // Retry and stop carry no session handle, so they act on whatever QC bind the singleton
        // manager holds at that moment.
        BindConfigManager.getInstance().retryQCBind();
    }

    @Override
    public void stopQCBind() {
        BindConfigManager.getInstance().stopQCBind();
    }
}
