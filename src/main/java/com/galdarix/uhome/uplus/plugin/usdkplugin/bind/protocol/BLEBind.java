/*
 * Binds one scanned device over Bluetooth. startBind looks the stored id up among the scanner's
 * configurable devices, builds the BLE bind info, and passes itself to Binding as the result
 * callback. The SDK then calls notifyProgress, onSuccess or onFailure on this object, and each of
 * these forwards through BaseBind's helpers to the caller's BindCallback. An id that is not found
 * fails at once with NO_SCANNER_DEVICE, and the SDK is never contacted.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.bind.protocol;

import com.galdarix.uhome.nfc.service.entity.NFCInfo;
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.BindCallback;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.PluginErrorCode;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BindResult;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.RouterInfo;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BLEBindInfo;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

/**
 * Implementing the SDK result callback directly ties each instance to exactly one bind.
 */
public class BLEBind extends BaseBind implements IBindResultCallback<uSDKDevice> {

    private String discoverDeviceId;
    private RouterInfo routerInfo;
    protected NFCInfo nfcInfo;

    public BLEBind(String discoverDeviceId, RouterInfo routerInfo, NFCInfo nfcInfo, int timeoutInterval, BindCallback bindCallback) {
        this.discoverDeviceId = discoverDeviceId;
        this.routerInfo = routerInfo;
        this.timeoutInterval = timeoutInterval;
        this.nfcInfo = nfcInfo;
        this.bindCallback = bindCallback;
    }

    @Override
    public void startBind() {
        super.startBind();
        // The bind info is built before the device lookup, so routerInfo is read even when the
        // device turns out to be missing.
        BLEBindInfo bindInfo = buildBleBindInfo(routerInfo, nfcInfo, timeoutInterval);
        ConfigurableDevice configurableDevice = getConfigurableDevice(discoverDeviceId);
        if (configurableDevice != null) {
            UsdkPluginLog.logger().debug("UsdkPlugin BLEBind startBind configurableDevice.getConfigType() = " + configurableDevice.getConfigType());
            Binding.getSingleInstance().bindDeviceByBLE(configurableDevice, bindInfo, this);
        } else {
            UsdkPluginLog.logger().debug("UsdkPlugin BLEBind startBind configurableDevice = null");
            BindResult result = new BindResult();
            result.setRetCode(PluginErrorCode.NO_SCANNER_DEVICE.getCode());
            result.setRetInfo(PluginErrorCode.NO_SCANNER_DEVICE.getName());
            // This path calls bindCallback without a null check, so a BindCallback must always be
            // supplied.
            bindCallback.onFailure(result);
        }
    }

    @Override
    public void notifyProgress(BindProgress bindProgress, String s, String s1) {
        // Progress may be null and is still forwarded; BindProgressUtil decides which string
        // reaches onEvent.
        if (null != bindProgress) {
            UsdkPluginLog.logger().debug("UPBindConfigPlugin BindByBluetooth bindProgress={}", bindProgress.getStateDescription());
        }
        progressCallBack(bindProgress);
    }

    @Override
    public void onSuccess(uSDKDevice uSDKDevice) {
        if (null != uSDKDevice) {
            UsdkPluginLog.logger().debug("UPBindConfigPlugin BindByBluetooth result={},{}", uSDKDevice.getDeviceId(), uSDKDevice.getUplusId());
        }
        // With a null device, successCallBack returns early, so the caller receives neither a
        // success nor a failure.
        successCallBack(uSDKDevice);
    }

    @Override
    public void onFailure(uSDKError error) {
        if (null != error) {
            UsdkPluginLog.logger().debug("UsdkPlugin BindByBluetooth onFailure uSDKError={}", error);
            // failureCallBack copies the code, the description and any DEVICE_ID extra into the
            // BindResult.
            failureCallBack(error);
        } else {
            // This branch builds the same USDK_ERROR result that failureCallBack would produce for
            // a null error, but logs at error level.
            UsdkPluginLog.logger().error("UPBindConfigPlugin BindByBluetooth error unknown");
            BindResult bindResultinfo = new BindResult();
            bindResultinfo.setRetCode(PluginError.USDK_ERROR.getErrorCode());
            bindResultinfo.setRetInfo(PluginError.USDK_ERROR.getName());
            if (null != bindCallback) {
                bindCallback.onFailure(bindResultinfo);
            }
        }
    }

    /**
     * routerInfo must not be null. Each null SSID, BSSID or password becomes an empty string, so a
     * router with a null password is sent with an empty password.
     */
    public BLEBindInfo buildBleBindInfo(RouterInfo routerInfo, NFCInfo nfcInfo, int timeoutInterval) {
        String routerSSId = routerInfo.getSsid() == null ? "" : routerInfo.getSsid();
        String routerBSSID = routerInfo.getBssid() == null ? "" : routerInfo.getBssid();
        String routerPassword = routerInfo.getPassword() == null ? "" : routerInfo.getPassword();

        // The casts restore the BLE builder type after calling setters that return a parent
        // builder type, so that nfcInfo and build can be chained.
        BLEBindInfo bleBindInfo = ((BLEBindInfo.Builder) ((BLEBindInfo.Builder) new BLEBindInfo.Builder()
                .csNode(null))
                .routerInfo(routerSSId, routerBSSID, routerPassword)
                .timeout(timeoutInterval))
                .nfcInfo(nfcInfo)
                .build();
        return bleBindInfo;
    }
}
