/*
 * Subscribes a device to a named resource through the decoding variant of the subscribe call. It
 * reports success and failure on different channels. execute reads the device id and resource name
 * from params when it is subscribed and throws MissingParamsException if either is blank. It then
 * passes an ICallbackDelegate to subscribeResourceWithDecode. onSuccess emits a fixed-text
 * UpSuccessResult and completes the stream. onFailure ends the stream through onError with an
 * UpDeviceException built from WifiDeviceHelper.parseUsdkError. AttachResource instead emits both
 * outcomes as results.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.ICallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkErrorDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkManagerDelegate;

import io.reactivex.Observable;

import java.util.Map;

public class AttachResourceWithDecode extends WifiDeviceAction {

    public static final String NAME = "attachResourceWithDecode";

    public static final String KEY_RESOURCE_NAME = "usdk-resource-name";

    public AttachResourceWithDecode(UsdkManagerDelegate manager, UsdkDeviceManagerDelegate deviceManager) {
        super(NAME, manager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> params) {
        // The lambda runs once per subscriber, so every subscription sends its own subscribe
        // request.
        return Observable.create(emitter -> {
            String deviceId = null;
            String resourceName = null;
            if (params != null) {
                deviceId = getParam(params, "usdk-device-id", String.class);
                resourceName = getParam(params, KEY_RESOURCE_NAME, String.class);
            }

            WifiDeviceToolkitLog.logger()
                    .info("AttachResourceWithDecode.execute start, deviceId = {}, resourceName = {}", deviceId, resourceName);
            // Blank input fails the stream before the device is looked up.
            if (UpDeviceHelper.isBlank(deviceId) || UpDeviceHelper.isBlank(resourceName)) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id", KEY_RESOURCE_NAME);
            }

            getDevice(deviceId).subscribeResourceWithDecode(resourceName, new ICallbackDelegate<Void>() {

                @Override
                public void onSuccess(Void data) {
                    WifiDeviceToolkitLog.logger().info("AttachResourceWithDecode.execute success.");
                    UpStringResult result = new UpStringResult.UpSuccessResult("AttachResourceWithDecode.execute success.");
                    // This cast is unchecked. Whatever ExtraData the caller asked for, the emitted
                    // object is an UpStringResult that carries a text message.
                    emitter.onNext((UpDeviceResult<ExtraData>) result);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(UsdkErrorDelegate error) {
                    WifiDeviceToolkitLog.logger().info("AttachResourceWithDecode onFailure. error info:{}. ", error.toString());
                    // onError ends the stream by itself, so this path calls no onComplete.
                    // Subscribers need an error handler to see this case.
                    emitter.onError(new UpDeviceException(WifiDeviceHelper.parseUsdkError(error)));
                }
            });
        });
    }
}
