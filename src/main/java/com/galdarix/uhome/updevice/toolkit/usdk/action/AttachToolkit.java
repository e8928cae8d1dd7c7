/*
 * Starts the SDK after registering the listeners that the manager and device manager will use.
 * execute returns a lazy Observable. On subscription it reads the two listeners and an optional
 * start-options object from params, and the call fails if either listener is missing. It sets the
 * device-manager listener, then the manager listener, and only then calls startSDKWithOptions. The
 * start callback reports both success and failure as an emitted UpStringResult followed by
 * onComplete, so the stream does not error once the SDK call has been made.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.ICallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IuSdkDeviceManagerListenerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IuSdkManagerListenerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.USDKStartOptionsDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkErrorDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkManagerDelegate;

import io.reactivex.Observable;

import java.util.Map;

/**
 * startSDK
 */
public class AttachToolkit extends WifiToolkitAction {

    public static final String NAME = "attachToolkit";


    /**
     * 参数key， IuSdkManagerListenerDelegate
     */
    public static final String KEY_MANAGER_LISTENER = "usdk-manager-listener";

    /**
     * 参数key，IuSdkDeviceManagerListenerDelegate
     */
    public static final String KEY_DEVICE_MANAGER_LISTENER = "usdk-device-manager-listener";

    /**
     * 参数key，USDKStartOptionsDelegate
     */
    public static final String ATTACHTOOLKIT_USDK_START_OPTION = "usdk-start-option";

    /**
     * The manager delegate and device-manager delegate are passed to the base class, and execute
     * later reaches them through getManager and getDeviceManager.
     */
    public AttachToolkit(UsdkManagerDelegate manager, UsdkDeviceManagerDelegate deviceManager) {
        super(NAME, manager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> params) {
        // Each subscription registers the listeners again and makes its own start call.
        return Observable.create(emitter -> {
            IuSdkManagerListenerDelegate managerListener = null;
            IuSdkDeviceManagerListenerDelegate deviceManagerListener = null;
            USDKStartOptionsDelegate usdkStartOptions = null;
            // When params is null, all three values stay null, and the listener check below then
            // fails the call.
            if (params != null) {
                managerListener = getParam(params, KEY_MANAGER_LISTENER, IuSdkManagerListenerDelegate.class);
                deviceManagerListener = getParam(params, KEY_DEVICE_MANAGER_LISTENER, IuSdkDeviceManagerListenerDelegate.class);
                // The start options are optional. No null check is made, so a missing entry
                // reaches startSDKWithOptions as null.
                usdkStartOptions = getParam(params, ATTACHTOOLKIT_USDK_START_OPTION, USDKStartOptionsDelegate.class);
            }
            // Both listeners are required, and a MissingParamsException thrown here reaches the
            // subscriber through onError.
            if (managerListener == null || deviceManagerListener == null) {
                throw new UpDeviceException.MissingParamsException(KEY_MANAGER_LISTENER, KEY_DEVICE_MANAGER_LISTENER);
            }
            WifiDeviceToolkitLog.logger().info("AttachToolkit.execute start. ");
            // Both listeners are registered before the start call, so they are already in place
            // when startSDKWithOptions runs.
            getDeviceManager().setDeviceManagerListener(deviceManagerListener);
            getManager().setManagerListener(managerListener);
            WifiDeviceToolkitLog.logger().info("AttachToolkit.execute startSDK");
            getManager().startSDKWithOptions(usdkStartOptions, new ICallbackDelegate<Void>() {
                @Override
                public void onSuccess(Void result) {
                    WifiDeviceToolkitLog.logger().info("startSDK成功");
                    UpStringResult result1 = new UpStringResult.UpSuccessResult("startSDK成功");
                    // Unchecked cast: the emitted object is an UpStringResult, whatever ExtraData
                    // the caller declared.
                    emitter.onNext((UpDeviceResult<ExtraData>) result1);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(UsdkErrorDelegate uSDKError) {
                    WifiDeviceToolkitLog.logger().info("startSDK失败，uSDKError={}", uSDKError.toString());
                    // The failure text joins the SDK error's description and failure reason with a
                    // comma. For example, description "A" and reason "B" give "A,B".
                    UpStringResult result2 =
                            new UpStringResult.UpFailureResult(uSDKError.getDescription() + "," + uSDKError.getFailureReason());
                    // A start failure is emitted as a result and then completed, not sent to
                    // onError, so subscribers must check the result type.
                    emitter.onNext((UpDeviceResult<ExtraData>) result2);
                    emitter.onComplete();
                }
            });
        });
    }
}
