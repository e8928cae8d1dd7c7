/*
 * Adapts a uSDKManager to the UsdkManagerDelegate interface by passing each call to the wrapped
 * manager and converting types in both directions through PackUsdkHelper. Delegate-side start
 * options and custom area data are copied into the SDK's own builders, and SDK states, error
 * statuses and errors are converted back before callers see them. One internal listener is
 * registered with the SDK and relays session and business messages to the delegate most recently
 * set. Every callback handed to the SDK checks for a null delegate and drops the result when there
 * is none.
 */
package com.galdarix.uhome.packusdk;

import android.content.Context;

import com.galdarix.uhome.updevice.toolkit.usdk.delegate.ICallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IDCAreaCustomDataDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IuSdkCallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IuSdkManagerListenerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.USDKStartOptionsDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKState;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.entity.UPDeviceuSDKAreaOptions;
import com.galdarix.uhome.updevice.toolkit.usdk.entity.UPDeviceuSDKFeatureOptions;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKManagerListener;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKStartOptions;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.IDCAreaCustomData;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.concurrent.Executor;

public class PackUsdkManager implements UsdkManagerDelegate {


    /**
     * Handed to the start options through setToAppExecutor each time startSDKWithOptions builds
     * them.
     */
    private final Executor executor;
    private uSDKManager manager;

    public PackUsdkManager(uSDKManager uSdkManager, Executor executor) {
        this.manager = uSdkManager;
        this.executor = executor;
    }

    /**
     * Read on each incoming message rather than captured, so a later setManagerListener call
     * redirects subsequent messages; while null, messages are dropped.
     */
    private IuSdkManagerListenerDelegate iuSdkManagerListenerDelegate;

    // uSDK管理类监听器
    IuSDKManagerListener managerListener = new IuSDKManagerListener() {
        @Override
        public void onSessionException(String s) {
            // The null check keeps messages that arrive before any delegate is set, or after it is
            // cleared, from throwing.
            if (iuSdkManagerListenerDelegate != null) iuSdkManagerListenerDelegate.onSessionException(s);
        }

        @Override
        public void onBusinessMessage(String s) {
            if (iuSdkManagerListenerDelegate != null) iuSdkManagerListenerDelegate.onBusinessMessage(s);
        }
    };

    @Override
    public void setManagerListener(IuSdkManagerListenerDelegate delegate) {
        // Stored before registering so a message arriving right after registration already finds
        // the delegate; a null delegate still registers the listener, which then drops messages.
        this.iuSdkManagerListenerDelegate=delegate;
        manager.setManagerListener(managerListener);
    }

    @Override
    public void stopSDK(IuSdkCallbackDelegate delegate) {
        // The SDK's error status is converted before the delegate sees it; with a null delegate
        // the stop still happens but its result is discarded.
        manager.stopSDK(uSDKErrorConst -> {
            if (delegate != null)
                delegate.onCallback(PackUsdkHelper.convertErrorStatus(uSDKErrorConst));
        });
    }

    /**
     * 初始化
     */
    @Override
    public void init(Context context) {
        manager.init(context);
    }

    /**
     * 获取sdk clientId
     */
    @Override
    public String getClientId(Context context) {
        return manager.getClientId(context);
    }

    /**
     * 获取uSDK的版本
     */
    @Override
    public String getuSDKVersion() {
        return manager.getuSDKVersion();
    }

    /**
     * 获取uSDK当前的状态
     */
    @Override
    public UpuSDKState getSDKState() {
        // The SDK's own state value is mapped to the delegate-side UpuSDKState.
        return PackUsdkHelper.convertState(manager.getSDKState());
    }

    /**
     * 通过设置的模式来获取相应的area值
     */
    @Override
    public int getValueByAreaOption(UPDeviceuSDKAreaOptions options) {
        return PackUsdkHelper.getValueByAreaOption(options);
    }

    @Override
    public int getValueByFeatureOption(UPDeviceuSDKFeatureOptions options) {
        return PackUsdkHelper.getValueByFeatureOption(options);
    }

    @Override
    public void startSDKWithOptions(USDKStartOptionsDelegate options, ICallbackDelegate<Void> delegate) {
        // Every option is read from the delegate, so options must not be null; the executor is the
        // one given to the constructor.
        uSDKStartOptions.Builder builder = new uSDKStartOptions.Builder()
                .setArea(options.getArea())
                .setFeatures(options.getFeature())
                .isBleSearchControllableDevice(options.isBleSearchControllableDevice())
                .useDevListLocalCache(options.isUseDeviceListLocalCache())
                .setAppID(options.getAppId())
                .setAppKey(options.getAppKey())
                .isEnableAutoUpdateRouterInfo(options.isAutoUpdateRouterInfo())
                .setToAppExecutor(executor);
        IDCAreaCustomDataDelegate customDataDelegate = options.getIdcAreaCustomDataDelegate();
        // Custom IDC area data is attached only when the delegate supplies it; otherwise the
        // builder is left without any.
        if (customDataDelegate != null) {
            IDCAreaCustomData idcAreaCustomData = new IDCAreaCustomData.Builder()
                    .caType(customDataDelegate.getCaType())
                    .profileDomain(customDataDelegate.getProfileDomain())
                    .haigeekDomain(customDataDelegate.getHaigeekDomain())
                    .uplugDomain(customDataDelegate.getUplugDomain())
                    .userDomain(customDataDelegate.getUserDomain())
                    .uwsDomain(customDataDelegate.getUwsDomain())
                    .country(customDataDelegate.getCountry())
                    .uplugPort(customDataDelegate.getUplugPort())
                    .userPort(customDataDelegate.getUserPort())
                    .build();
            builder.idcAreaCustomData(idcAreaCustomData);
        }

        // The builder is built only here, after the optional custom data, so that data is part of
        // the options passed to startSDK.
        manager.startSDK(builder.build(), new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (delegate != null) delegate.onSuccess(data);
            }

            @Override
            public void onFailure(uSDKError error) {
                // The SDK error is converted to the delegate's error type; with a null delegate
                // the failure is silently dropped.
                if (delegate != null)
                    delegate.onFailure(PackUsdkHelper.convertErrorToDelegate(error));
            }
        });
    }


}
