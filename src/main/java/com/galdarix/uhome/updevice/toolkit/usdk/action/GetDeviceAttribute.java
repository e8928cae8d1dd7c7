/*
 * Reads one named attribute from one device and reports the value as a DeviceAttribute inside a
 * result. On subscription execute reads the device id and attribute name from params, requires
 * both to be non-blank, and gets a timeout from getTimeout(params). It then calls readAttribute on
 * the device. The callback maps the error through WifiDeviceHelper.parseErrorCode. On SUCCESS it
 * pairs the requested name with the returned value. It emits the result and completes the stream.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.impl.DeviceAttribute;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkManagerDelegate;

import io.reactivex.Observable;

import java.util.Map;

/**
 * 获取设备的属性值
 */
public class GetDeviceAttribute extends WifiDeviceAction {

    public static final String NAME = "getDeviceAttribute";

    /**
     * 参数key，属性名称
     */
    public static final String KEY_ATTR_NAME = "usdk-device-attr-name";

    public GetDeviceAttribute(UsdkManagerDelegate manager, UsdkDeviceManagerDelegate deviceManager) {
        super(NAME, manager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> params) {
        // The lambda runs once per subscriber, so each subscription reads the attribute again.
        return Observable.create(emitter -> {
            String deviceId = null;
            String attrName = null;
            if (params != null) {
                deviceId = getParam(params, "usdk-device-id", String.class);
                attrName = getParam(params, KEY_ATTR_NAME, String.class);
            }

            WifiDeviceToolkitLog.logger().info("GetDeviceAttribute.execute start, deviceId = {}, attrName = {}", deviceId, attrName);
            // Blank input fails the stream through onError before a timeout is computed or the
            // device is called.
            if (UpDeviceHelper.isBlank(deviceId) || UpDeviceHelper.isBlank(attrName)) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id", KEY_ATTR_NAME);
            }

            // attrName is assigned more than once above, so it is not effectively final, and the
            // callback lambda needs this final copy.
            String finalAttrName = attrName;
            // params cannot be null here, because a null map would have left both values null and
            // failed the check above.
            int timeout = getTimeout(params);
            WifiDeviceToolkitLog.logger().info("GetDeviceAttribute.execute, deviceId = {}, attrName = {}, timeout = {}", deviceId, attrName, timeout);
            getDevice(deviceId).readAttribute(attrName, timeout, (error, attrValue) -> {
                UpDeviceResult.ErrorCode errorCode = WifiDeviceHelper.parseErrorCode(error);
                DeviceAttribute attr = null;
                // The DeviceAttribute is built only on SUCCESS and uses the name that was asked
                // for, not a name returned by the device.
                if (errorCode == UpDeviceResult.ErrorCode.SUCCESS) {
                    attr = new DeviceAttribute(finalAttrName, attrValue);
                }
                // Any code other than SUCCESS gives a result whose extra data is null, so callers
                // must check the code before using the attribute.
                UpDeviceResult<ExtraData> result = new UpDeviceResult<>(errorCode, (ExtraData) attr);
                WifiDeviceToolkitLog.logger().info("GetDeviceAttribute.execute/uSDKDevice.readAttribute, result = {}", result.toString());
                // Every outcome is emitted as a result and then completed, and none goes to
                // onError.
                emitter.onNext(result);
                emitter.onComplete();
            });

        });
    }

}
