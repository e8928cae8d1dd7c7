/*
 * Asks one device for the information that links it to a given access token and reports that
 * information, or the error, as one result. On subscription execute reads the device id and token
 * from params, requires both to be non-blank, and calls getDeviceBindInfo with a fixed value of
 * 30. The callback maps the error to an ErrorCode through WifiDeviceHelper.parseErrorCode. On
 * SUCCESS the bind info becomes the extra data, and otherwise the error's text does. The result is
 * emitted and the stream completes.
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

/*获取设备与token关联的信息*/
public class GetBindInfo extends WifiDeviceAction {

    public static final String NAME = "getBindInfo";

    /**
     * 参数key，uSDKUserInfo的token
     */
    public static final String KEY_ACCESS_TOKEN = "usdk-access-token";

    public GetBindInfo(UsdkManagerDelegate manager, UsdkDeviceManagerDelegate deviceManager) {
        super(NAME, manager, deviceManager);
    }

    /**
     * Declared public where the other actions keep execute protected. Java allows an override to
     * widen visibility, so this one can be called from outside the class hierarchy.
     */
    @Override
    public <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> params) {
        // Each subscription makes its own request to the device.
        return Observable.create(emitter -> {
            String deviceId = null;
            String accessToken = null;
            if (params != null) {
                deviceId = getParam(params, "usdk-device-id", String.class);
                accessToken = getParam(params, KEY_ACCESS_TOKEN, String.class);
            }
            // the token itself is not written to the log
            WifiDeviceToolkitLog.logger().info("GetBindInfo >> begin, deviceId = {}, accessToken = {}", deviceId,
                    accessToken == null ? null : "***");
            // Blank input fails the stream before the device is looked up.
            if (UpDeviceHelper.isBlank(deviceId) || UpDeviceHelper.isBlank(accessToken)) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id", KEY_ACCESS_TOKEN);
            }
            // The second argument is the literal 30. GetDeviceAttribute instead takes its value
            // from getTimeout(params).
            getDevice(deviceId).getDeviceBindInfo(accessToken, 30, (error, bindInfo) -> {
                UpDeviceResult.ErrorCode errorCode = WifiDeviceHelper.parseErrorCode(error);
                UpDeviceResult<ExtraData> result;
                if (errorCode == UpDeviceResult.ErrorCode.SUCCESS) {
                    // A null bind info becomes an empty string, so a successful result never
                    // carries null extra data.
                    result = new UpDeviceResult<>(errorCode, (ExtraData) (bindInfo == null ? "" : bindInfo));
                } else {
                    // On failure the extra data is error.toString(), so the same unchecked
                    // ExtraData slot holds text on both paths.
                    result = new UpDeviceResult<>(errorCode, (ExtraData) error.toString());
                }

                WifiDeviceToolkitLog.logger().info("GetBindInfo >> end, result = {}", result.toString());
                // Both outcomes are emitted as results, and neither uses onError.
                emitter.onNext(result);
                emitter.onComplete();
            });
        });
    }
}
