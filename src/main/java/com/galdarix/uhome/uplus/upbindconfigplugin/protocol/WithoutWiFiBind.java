/*
 * bindDeviceWithoutWiFi checks the inputs, looks up the configurable device and hands it to the
 * SDK with a fixed timeout, using this object as the result callback. The SDK's progress, success
 * and failure go to BaseBind's helpers, which report to the callback given.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.protocol;

import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.BindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.delegate.UsdkManagerDelegate;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.bind.WithoutWifiBindInfo;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

/**
 * Binds a discovered device first; its network is configured later.
 */
public class WithoutWiFiBind extends BaseBind implements IBindResultCallback<uSDKDevice> {

    /**
     * The same value is used for every call; callers cannot change it.
     */
    private static final int TIMEOUT = 30;

    public void bindDeviceWithoutWiFi(UsdkManagerDelegate delegate, String deviceId, BindCallback callback) {
        // Stored before the null check, so later SDK callbacks report to the newest callback
        // given.
        mBindCallback = callback;
        if (callback == null) {
            return;
        }
        if (delegate == null || StringUtil.isBlank(deviceId)) {
            callback.onFailure(illegalParameter());
            return;
        }
        ConfigurableDevice device = delegate.getConfigurableDevice(deviceId);
        // A missing device is reported with BaseBind's shared not-in-configuration-mode failure.
        if (device == null) {
            callback.onFailure(notInConfigurationMode());
            return;
        }
        WithoutWifiBindInfo info = new WithoutWifiBindInfo.Builder()
                .setConfigurableDevice(device)
                .timeout(TIMEOUT)
                .build();
        Binding.getSingleInstance().bindDeviceWithoutWifi(info, this);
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
