/*
 * Subscribes to and unsubscribes from named device resources, in raw or decoded form, each call
 * emitting a string result.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.common.UpDeviceResult;

import io.reactivex.Observable;

/**
 * 设备资源的订阅。
 */
public interface UpDeviceResource {

    Observable<UpDeviceResult<String>> attachResource(String resourceName);

    Observable<UpDeviceResult<String>> attachDecodeResource(String resourceName);

    Observable<UpDeviceResult<String>> detachResource(String resourceName);
}
