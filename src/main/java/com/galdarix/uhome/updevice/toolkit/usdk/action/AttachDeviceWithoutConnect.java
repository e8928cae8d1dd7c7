/*
 * Attaches a listener to a device without opening a connection. It requires a device id and a
 * DeviceListenerDelegate, then sets the listener on the resolved device. Within the same subscribe
 * call it emits a SUCCESS result whose payload is a fixed message string, then completes.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.DeviceListenerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkManagerDelegate;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Map;

/**
 * 不连接设备,只设置设备监听
 */

public class AttachDeviceWithoutConnect extends WifiDeviceAction {

    public static final String NAME = "attachDeviceWithoutConnect";

    /**
     * This is the same key string the connecting attach actions use for the listener.
     */
    public static final String KEY_DEVICE_LISTENER = "usdk-device-listener";

    public AttachDeviceWithoutConnect(UsdkManagerDelegate usdkManagerDelegate, UsdkDeviceManagerDelegate deviceManagerDelegate) {
        super(NAME, usdkManagerDelegate, deviceManagerDelegate);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(final Map<String, ?> params) {

        return Observable.create(new ObservableOnSubscribe<UpDeviceResult<ExtraData>>() {
            @Override
            public void subscribe(final ObservableEmitter<UpDeviceResult<ExtraData>> emitter) throws Exception {

                String deviceId = null;
                DeviceListenerDelegate delegate = null;

                if (params != null) {
                    deviceId = getParam(params, "usdk-device-id", String.class);
                    delegate = getParam(params, KEY_DEVICE_LISTENER, DeviceListenerDelegate.class);
                }

                WifiDeviceToolkitLog.logger().info("AttachDeviceWithoutConnect.execute 设备开始连接start, deviceId = {}", deviceId);
                // Both parameters are required; a missing one throws an exception naming both
                // keys, which reaches the subscriber as onError.
                if (UpDeviceHelper.isBlank(deviceId) || delegate == null) {
                    throw new UpDeviceException.MissingParamsException("usdk-device-id", KEY_DEVICE_LISTENER);
                }

                final UsdkDeviceDelegate device = getDevice(deviceId);

                device.setDeviceListener(delegate);

                WifiDeviceToolkitLog.logger().info("AttachDeviceWithoutConnect.execute end, deviceId = {}", deviceId);

                // The payload is a String cast to ExtraData without a check, so a subscriber that
                // reads it as another type gets a ClassCastException when it uses the value.
                emitter.onNext(new UpDeviceResult<ExtraData>(UpDeviceResult.ErrorCode.SUCCESS, (ExtraData) "AttachDeviceWithoutConnect成功"));
                emitter.onComplete();
            }
        });
    }
}
