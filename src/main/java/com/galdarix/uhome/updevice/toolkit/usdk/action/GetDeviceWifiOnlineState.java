/*
 * Reports whether a Wi-Fi device is online. It does this with a synchronous read of the device's
 * online state. On subscription execute reads the device id, fails if it is empty, and calls
 * getWifiOnlineState on the device from getDevice. It wraps the returned value in a result whose
 * code is always SUCCESS, emits it and completes the stream.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import android.text.TextUtils;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnline;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkManagerDelegate;

import io.reactivex.Observable;

import java.util.Map;

/**
 * 获取Wifi设备是否在线接口
 */
public class GetDeviceWifiOnlineState extends WifiDeviceAction {

    public static final String NAME = "getDeviceWifiOnlineState";

    public GetDeviceWifiOnlineState(UsdkManagerDelegate usdkUsdkManagerDelegate, UsdkDeviceManagerDelegate uSDKDeviceManagerDelegate) {
        super(NAME, usdkUsdkManagerDelegate, uSDKDeviceManagerDelegate);
    }

    @Override
    protected <T> Observable<UpDeviceResult<T>> execute(Map<String, ?> params) {
        // No callback is involved, so emission happens on the subscribing thread.
        return Observable.create(emitter -> {
            String deviceId = getParam(params, "usdk-device-id", String.class);
            // TextUtils.isEmpty rejects only null and zero-length ids.
            if (TextUtils.isEmpty(deviceId)) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id");
            }
            UpDeviceRealOnline realOnline = getDevice(deviceId).getWifiOnlineState();
            // The code is fixed at SUCCESS, and the online-state object is passed through an
            // unchecked cast to T without being inspected.
            UpDeviceResult<T> result = new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, (T) realOnline);
            WifiDeviceToolkitLog.logger().info("GetDeviceWifiOnlineState.execute end, deviceId = {}, result = {}", deviceId, result);
            emitter.onNext(result);
            emitter.onComplete();
        });
    }
}
