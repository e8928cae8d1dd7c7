/*
 * Ends a device's subscription to one named resource and reports the outcome as a single result.
 * It mirrors AttachResource. On subscription execute reads the device id and resource name from
 * params and throws MissingParamsException if either is blank. It then calls unsubscribeResource
 * on the device from getDevice. The callback converts the error value with
 * WifiDeviceHelper.parseError, emits it and completes the stream.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkManagerDelegate;

import io.reactivex.Observable;

import java.util.Map;

public class DetachResource extends WifiDeviceAction {

    public static final String NAME = "detachResource";

    /**
     * 参数key，资源名称
     */
    public static final String KEY_RESOURCE_NAME = "usdk-resource-name";

    /**
     * The delegates are handed to the base class, which provides getDevice for the id lookup.
     */
    public DetachResource(UsdkManagerDelegate manager, UsdkDeviceManagerDelegate deviceManager) {
        super(NAME, manager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> params) {
        // The body runs once per subscriber, so each subscription sends its own unsubscribe
        // request.
        return Observable.create(emitter -> {
            String deviceId = null;
            String resourceName = null;
            if (params != null) {
                deviceId = getParam(params, "usdk-device-id", String.class);
                resourceName = getParam(params, KEY_RESOURCE_NAME, String.class);
            }
            WifiDeviceToolkitLog.logger().info("DetachResource.execute start, deviceId = {}", deviceId);
            // Blank input ends the stream through onError before any device call is made.
            if (UpDeviceHelper.isBlank(deviceId) || UpDeviceHelper.isBlank(resourceName)) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id", KEY_RESOURCE_NAME);
            }
            getDevice(deviceId).unsubscribeResource(resourceName, error -> {
                UpDeviceResult result = WifiDeviceHelper.parseError(error);
                WifiDeviceToolkitLog.logger().info("DetachResource.execute/uSDKDevice.unsubscribeResource, result = {}", result.toString());
                // Both outcomes are emitted as results and never sent to onError, so callers must
                // check the result.
                emitter.onNext(result);
                emitter.onComplete();
            });
            // This is logged as soon as unsubscribeResource returns, which can be before the
            // callback has emitted.
            WifiDeviceToolkitLog.logger().info("DetachResource.execute end, deviceId = {}", deviceId);
        });
    }
}
