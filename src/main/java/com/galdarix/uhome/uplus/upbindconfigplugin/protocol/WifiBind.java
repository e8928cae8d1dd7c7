/*
 * init stores the inputs and startBind checks them, then looks up the configurable device. It
 * picks the SDK bind by the discovered config type (soft-AP, BLE or SmartLink), passing this
 * object as the callback. Progress, success and failure from each bind go through BaseBind's
 * helpers to the stored callback, and the network-switch notice is only logged.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.protocol;

import android.text.TextUtils;

import com.galdarix.uhome.nfc.service.entity.NFCInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.BindError;
import com.galdarix.uhome.uplus.upbindconfigplugin.Log;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.BindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.delegate.UsdkManagerDelegate;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDeviceConfigType;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BLEBindInfo;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.ISoftApResultCallback;
import com.galdarix.uhome.usdk.bind.SmartLinkBindInfo;
import com.galdarix.uhome.usdk.bind.SoftApBindInfo;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

/**
 * Binds a discovered device and gives it the home Wi-Fi, by the way the device was discovered:
 * its hotspot (soft-AP), BLE or SmartLink.
 */
public class WifiBind extends BaseBind implements ISoftApResultCallback<uSDKDevice> {

    private UsdkManagerDelegate delegate;
    private WiFiInfo wiFiInfo;
    private DiscoverDevInfo discoverDevInfo;
    /**
     * Passed on unchecked to the soft-AP and BLE binds; SmartLink does not use it.
     */
    private NFCInfo nfcInfo;
    private int timeout;

    public void init(UsdkManagerDelegate delegate, WiFiInfo wiFiInfo, DiscoverDevInfo discoverDevInfo, NFCInfo nfcInfo, int timeout, BindCallback callback) {
        this.delegate = delegate;
        this.wiFiInfo = wiFiInfo;
        this.discoverDevInfo = discoverDevInfo;
        this.nfcInfo = nfcInfo;
        this.timeout = timeout;
        this.mBindCallback = callback;
    }

    public void startBind() {
        // Without a callback nothing starts; init has to run before startBind.
        if (mBindCallback == null) {
            return;
        }
        // The Wi-Fi name and the discovered device are required; the MAC and password pass through
        // as given.
        if (delegate == null || wiFiInfo == null || TextUtils.isEmpty(wiFiInfo.getName()) || discoverDevInfo == null) {
            mBindCallback.onFailure(illegalParameter());
            return;
        }
        // Looked up by the discovered id; null means the device is not in configuration mode now.
        ConfigurableDevice device = delegate.getConfigurableDevice(discoverDevInfo.getDeviceId());
        if (device == null) {
            Log.logger().debug("UPBindConfigPlugin WifiBind configurableDevice = null");
            mBindCallback.onFailure(notInConfigurationMode());
            return;
        }
        DiscoverDeviceConfigType configType = discoverDevInfo.getConfigType();
        Log.logger().debug("UPBindConfigPlugin WifiBind startBind configType = {}", configType);
        if (configType == DiscoverDeviceConfigType.SOFT_AP) {
            SoftApBindInfo.Builder builder = new SoftApBindInfo.Builder();
            // The device-side SSID is the hotspot name of the configurable device, not anything
            // from discoverDevInfo.
            builder.iotDeviceSSID(device.getHotSpotName())
                    .routerInfo(wiFiInfo.getName(), wiFiInfo.getMac(), wiFiInfo.getPassword())
                    .nfcInfo(nfcInfo)
                    .timeout(timeout);
            Binding.getSingleInstance().bindDeviceBySoftAp(builder.build(), this);
        } else if (configType == DiscoverDeviceConfigType.BLE) {
            BLEBindInfo.Builder builder = new BLEBindInfo.Builder();
            // Unlike BLEBind, this BLE bind carries router info, so the device gets its Wi-Fi
            // during the bind.
            builder.routerInfo(wiFiInfo.getName(), wiFiInfo.getMac(), wiFiInfo.getPassword());
            builder.nfcInfo(nfcInfo);
            builder.timeout(timeout);
            Binding.getSingleInstance().bindDeviceByBLE(device, builder.build(), this);
        } else if (configType == DiscoverDeviceConfigType.SMARTLINK) {
            SmartLinkBindInfo.Builder builder = new SmartLinkBindInfo.Builder();
            // SmartLink takes the id and product code from the configurable device and only the
            // router's name and password, with no MAC or NFC info.
            builder.deviceId(device.getDevId())
                    .productCode(device.getProductCode())
                    .routerInfo(wiFiInfo.getName(), wiFiInfo.getPassword())
                    .timeout(timeout);
            Binding.getSingleInstance().bindDeviceBySmartLink(builder.build(), this);
        } else {
            // Any other config type, null included, fails with BindError's config-type-not-match
            // code.
            mBindCallback.onFailure(failureOf(BindError.BIND_ERROR_DEVICE_CONFIG_TYPE_NOT_MATCH.getRetCode(),
                    BindError.BIND_ERROR_DEVICE_CONFIG_TYPE_NOT_MATCH.getRetInfo()));
        }
    }

    @Override
    public void switchNetworkNotify() {
        // The notice is only logged; no event reaches the callback.
        Log.logger().debug("UPBindConfigPlugin WifiBind switchNetworkNotify");
    }

    @Override
    public void notifyProgress(BindProgress bindProgress, String deviceId, String typeId) {
        progressCallBack(bindProgress);
    }

    @Override
    public void onSuccess(uSDKDevice device) {
        successCallBack(device);
    }

    @Override
    public void onFailure(uSDKError error) {
        failureCallBack(error);
    }
}
