/*
 * Checks one device and emits a single SUCCESS result whose payload is the boolean from the
 * device's isOnlyConfigFlow, then completes. The lambda runs only when the returned Observable is
 * subscribed, because Observable.create defers it.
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
 * 查询是否"只支持配网操作"
 */
public class IsOnlyConfigFlow extends WifiDeviceAction {

    public static final String NAME = "IsOnlyConfigFlow";

    public IsOnlyConfigFlow(UsdkManagerDelegate manager,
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
                // A null or empty id stops here. RxJava's create catches an exception thrown
                // inside the lambda and passes it to onError, so the subscriber gets
                // MissingParamsException and no result.
                throw new UpDeviceException.MissingParamsException("usdk-device-id");
            }
            UsdkDeviceDelegate device = getDevice(deviceId);
            boolean onlyConfigFlow = device.isOnlyConfigFlow();
            // The result code is always SUCCESS, and the answer lives only in the payload, so
            // false still arrives as a successful result.
            UpDeviceResult response = new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS,
                    onlyConfigFlow);
            WifiDeviceToolkitLog.logger().info("IsOnlyConfigFlow.execute end, deviceId = {}, " +
                    "result = {}", deviceId, response);
            //发送消息
            emitter.onNext(response);
            emitter.onComplete();
        });
    }
}
