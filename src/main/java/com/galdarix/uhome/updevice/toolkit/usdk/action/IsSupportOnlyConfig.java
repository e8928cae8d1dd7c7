/*
 * Checks one device and emits a single SUCCESS result whose payload is the boolean from the
 * device's isSupportOnlyConfig, then completes. The work runs on subscription, one emission per
 * subscriber.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import android.text.TextUtils;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkManagerDelegate;

import io.reactivex.Observable;

import java.util.Map;

/**
 * 查询是否支持"只支持配网操作"
 */
public class IsSupportOnlyConfig extends WifiDeviceAction {

    public static final String NAME = "IsSupportOnlyConfig";

    public IsSupportOnlyConfig(UsdkManagerDelegate manager,
                               UsdkDeviceManagerDelegate deviceManager) {
        super(NAME, manager, deviceManager);
    }

    @Override
    protected <T> Observable<UpDeviceResult<T>> execute(Map<String, ?> parameters) {
        return Observable.create(emitter -> {
            //获取参数
            String deviceId = getParam(parameters, "usdk-device-id", String.class);
            //校验参数
            if (TextUtils.isEmpty(deviceId)) {
                // An empty or null id ends here. Observable.create turns the thrown
                // MissingParamsException into onError, so no value is emitted.
                throw new UpDeviceException.MissingParamsException("usdk-device-id");
            }
            UsdkDeviceDelegate device = getDevice(deviceId);
            boolean isSupportOnlyConfig = device.isSupportOnlyConfig();
            // The code is SUCCESS whether the device answers true or false. Callers must read the
            // boolean payload rather than the result code.
            UpDeviceResult response = new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS,
                    isSupportOnlyConfig);
            WifiDeviceToolkitLog.logger().info("IsSupportOnlyConfig.execute end, deviceId = {}, " +
                    "result = {}", deviceId, response);
            //发送消息
            emitter.onNext(response);
            emitter.onComplete();
        });
    }
}
