/*
 * init stores the delegate, discovered device, timeout and callback, and startBind checks them.
 * startBind then looks up the configurable device by the discovered id and hands a BLE bind to the
 * SDK's Binding singleton, with this object as the result callback. Progress, success and failure
 * from the SDK go to BaseBind's helpers, which turn them into the callback's events and results.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.protocol;

import com.galdarix.uhome.uplus.upbindconfigplugin.Log;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.BindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.delegate.UsdkManagerDelegate;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BLEBindInfo;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

/**
 * Binds a device discovered over BLE, without giving it a router.
 */
public class BLEBind extends BaseBind implements IBindResultCallback<uSDKDevice> {

    private UsdkManagerDelegate delegate;
    private DiscoverDevInfo discoverDevInfo;
    private int timeout;

    public void init(UsdkManagerDelegate delegate, DiscoverDevInfo discoverDevInfo, int timeout, BindCallback callback) {
        this.delegate = delegate;
        this.discoverDevInfo = discoverDevInfo;
        this.timeout = timeout;
        this.mBindCallback = callback;
    }

    public void startBind() {
        // With no callback there is nowhere to report, so the bind does not start; init must run
        // first.
        if (mBindCallback == null) {
            return;
        }
        if (delegate == null || discoverDevInfo == null) {
            mBindCallback.onFailure(illegalParameter());
            return;
        }
        // A null result means the SDK does not list the device as configurable right now, which is
        // reported as the not-in-configuration-mode failure.
        ConfigurableDevice device = delegate.getConfigurableDevice(discoverDevInfo.getDeviceId());
        if (device == null) {
            Log.logger().debug("UPBindConfigPlugin BLEBind configurableDevice = null");
            mBindCallback.onFailure(notInConfigurationMode());
            return;
        }
        BLEBindInfo.Builder builder = new BLEBindInfo.Builder();
        // Only the timeout is set and no routerInfo is given, unlike the BLE branch of WifiBind.
        builder.timeout(timeout);
        Binding.getSingleInstance().bindDeviceByBLE(device, builder.build(), this);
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
