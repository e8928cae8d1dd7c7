/*
 * Subscribes one device to one named resource and reports the outcome as a single result. execute
 * returns a lazy Observable, so nothing happens until it is subscribed. On subscription it reads
 * the device id and resource name from the params map and rejects either being blank. It then asks
 * the device that getDevice returns to subscribe. The device's callback turns the error value into
 * an UpDeviceResult through WifiDeviceHelper.parseError, emits it and completes the stream.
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

/**
 * Wifi action that needs a device id and a resource name.
 */
public class AttachResource extends WifiDeviceAction {

    public static final String NAME = "attachResource";

    /**
     * Params key for the resource name. It holds the same string as the resource key in
     * DetachResource, so one params map can serve both actions.
     */
    public static final String KEY_RESOURCE_NAME = "usdk-resource-name";

    public AttachResource(UsdkManagerDelegate manager, UsdkDeviceManagerDelegate deviceManager) {
        super(NAME, manager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> params) {
        // Observable.create runs this lambda for each subscriber, so every subscription sends a
        // new subscribe request to the device.
        return Observable.create(emitter -> {
            String deviceId = null;
            String resourceName = null;
            if (params != null) {
                deviceId = getParam(params, "usdk-device-id", String.class);
                resourceName = getParam(params, KEY_RESOURCE_NAME, String.class);
            }

            WifiDeviceToolkitLog.logger().info("AttachResource.execute start, deviceId = {}", deviceId);
            // In RxJava 2 an exception thrown inside create reaches the subscriber through
            // onError, so a missing parameter fails the stream and never calls the device.
            if (UpDeviceHelper.isBlank(deviceId) || UpDeviceHelper.isBlank(resourceName)) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id", KEY_RESOURCE_NAME);
            }
            getDevice(deviceId).subscribeResource(resourceName, error -> {
                UpDeviceResult result = WifiDeviceHelper.parseError(error);
                WifiDeviceToolkitLog.logger().info("AttachResource.execute/uSDKDevice.subscribeResource, result = {}", result.toString());
                // Both outcomes arrive here as an emitted result, never as onError, so callers
                // must inspect the result to tell success from failure.
                emitter.onNext(result);
                emitter.onComplete();
            });
            // This line is logged once subscribeResource returns, which can be before the callback
            // has emitted anything.
            WifiDeviceToolkitLog.logger().info("AttachResource.execute end, deviceId = {}", deviceId);
        });
    }
}
