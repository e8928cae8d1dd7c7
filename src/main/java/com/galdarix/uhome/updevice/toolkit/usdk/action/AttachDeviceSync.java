/*
 * Follows the same flow as AttachDevice: it requires a device id and a listener, installs the
 * listener, connects, and emits the converted outcome followed by completion. It differs in
 * routing the connection through connectNeedPropertiesSync and in its log text. Errors reach the
 * subscriber as a result code inside onNext, not as onError; only missing parameters end in
 * onError.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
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
 * 连接设备
 */

public class AttachDeviceSync extends WifiDeviceAction {

    public static final String NAME = "AttachDeviceSync";

    /**
     * This is the same key string the other attach actions use, so one parameter map serves any of
     * them.
     */
    public static final String KEY_DEVICE_LISTENER = "usdk-device-listener";

    public AttachDeviceSync(UsdkManagerDelegate usdkManagerDelegate, UsdkDeviceManagerDelegate deviceManagerDelegate) {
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
                WifiDeviceToolkitLog.logger().info("AttachDeviceSync.execute start, deviceId = {}", deviceId);

                // A missing id or listener throws one exception naming both keys, and it reaches
                // the subscriber as onError.
                if (UpDeviceHelper.isBlank(deviceId) || delegate == null) {
                    throw new UpDeviceException.MissingParamsException("usdk-device-id", KEY_DEVICE_LISTENER);
                }

                final UsdkDeviceDelegate device = getDevice(deviceId);

                // The listener is attached before the connect call is made.
                device.setDeviceListener(delegate);
                WifiDeviceToolkitLog.logger().info("AttachDeviceSync.execute start, deviceId = {}", device.getDeviceId());
                // Each callback converts the SDK error with parseError, emits it through onNext
                // and then completes, whether the connection succeeded or failed.
                device.connectNeedPropertiesSync(usdkErrorConst -> {

                    UpDeviceResult result = WifiDeviceHelper.parseError(usdkErrorConst);
                    WifiDeviceToolkitLog.logger().info("AttachDeviceSync.execute end, deviceId = {}, result = {}", device.getDeviceId(), result);

                    emitter.onNext(result);
                    emitter.onComplete();
                });
            }
        });
    }
}
