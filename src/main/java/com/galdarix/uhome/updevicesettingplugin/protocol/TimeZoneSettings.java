/*
 * Reads and sets a device's time zone through the uSDK, turning each outcome into a
 * TimeZoneSettingCallback call. Both methods follow the same order: drop the request if there is
 * no callback, reject a blank device ID with 900003, look the device up in uSDKDeviceManager and
 * report 900005 if it is absent, and only then issue the asynchronous uSDK call. uSDK errors are
 * mapped into UpDeviceSettingFailure so callers deal with one failure type.
 */
package com.galdarix.uhome.updevicesettingplugin.protocol;

import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.updevicesettingplugin.Log;
import com.galdarix.uhome.updevicesettingplugin.callback.TimeZoneSettingCallback;
import com.galdarix.uhome.updevicesettingplugin.model.UpDeviceSettingError;
import com.galdarix.uhome.updevicesettingplugin.model.UpDeviceSettingFailure;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public class TimeZoneSettings {

    public void getDeviceTimeZone(String deviceId, final TimeZoneSettingCallback<Integer> callback) {
        // With no callback there is nowhere to report, so the request is dropped after a log line
        // and the device is never contacted.
        if (callback == null) {
            Log.logger().debug("UPDeviceSettingPlugin getDeviceTimeZone callback == null");
            return;
        }

        Log.logger().debug("UPDeviceSettingPlugin getDeviceTimeZone deviceId = " + deviceId);
        // Each early exit reports its failure and returns, so no device lookup or uSDK call
        // follows a rejected request.
        if (StringUtil.isBlank(deviceId)) {
            Log.logger().debug("UPDeviceSettingPlugin getDeviceTimeZone ILLEGAL_ARGUMENT");
            UpDeviceSettingFailure failure = new UpDeviceSettingFailure();
            failure.setRetCode("900003");
            failure.setRetInfo("非法参数错误");
            callback.onFailure(failure);
            return;
        }

        // The lookup comes after validation so getDevice never sees a blank ID; a null result
        // means the manager has no device under this ID.
        uSDKDevice uSDKDevice = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);

        if (null == uSDKDevice) {
            Log.logger().debug("UPDeviceSettingPlugin getDeviceTimeZone uSDKDevice == null");
            UpDeviceSettingFailure failure = new UpDeviceSettingFailure();
            failure.setRetCode(UpDeviceSettingError.SETTING_ERROR_DEVICE_NOT_EXIST.getRetCode());
            failure.setRetInfo(UpDeviceSettingError.SETTING_ERROR_DEVICE_NOT_EXIST.getRetInfo());
            callback.onFailure(failure);
            return;
        }


        // The result arrives later through this ICallback, so getDeviceTimeZone returns before the
        // zone is known and callers must wait for their own callback.
        uSDKDevice.getDeviceTimeZone(new ICallback<Integer>() {
            @Override
            public void onSuccess(Integer timeZone) {
                Log.logger().debug("UPDeviceSettingPlugin getDeviceTimeZone onSuccess timezone = {} ", timeZone);
                if (callback != null) {
                    callback.onSuccess(timeZone);
                }
            }


            @Override
            public void onFailure(uSDKError error) {
                UpDeviceSettingFailure failure = new UpDeviceSettingFailure();
                // A null uSDKError still yields a reported failure with code 999999; otherwise the
                // uSDK code is turned into a string, e.g. 12 becomes "12", and its description
                // becomes the message.
                if (error == null) {
                    failure.setRetCode("999999");
                    failure.setRetInfo("未知错误");
                } else {
                    failure.setRetCode(String.valueOf(error.getCode()));
                    failure.setRetInfo(error.getDescription());
                }
                if (callback != null) {
                    callback.onFailure(failure);
                }
            }

        });
    }

    /**
     * Same flow as getDeviceTimeZone, but the given zone is passed to the device unchanged; no
     * range check is made here, so any int reaches the uSDK.
     */
    public void setUpDeviceTimeZone(String deviceId,int timeZone, final TimeZoneSettingCallback<Void> callback) {
        if (callback == null) {
            Log.logger().debug("UPDeviceSettingPlugin setUpDeviceTimeZone callback == null");
            return;
        }

        Log.logger().debug("UPDeviceSettingPlugin setUpDeviceTimeZone deviceId = " + deviceId);
        if (StringUtil.isBlank(deviceId)) {
            Log.logger().debug("UPDeviceSettingPlugin setUpDeviceTimeZone ILLEGAL_ARGUMENT");
            UpDeviceSettingFailure failure = new UpDeviceSettingFailure();
            failure.setRetCode("900003");
            failure.setRetInfo("非法参数错误");
            callback.onFailure(failure);
            return;
        }

        uSDKDevice uSDKDevice = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);

        if (null == uSDKDevice) {
            Log.logger().debug("UPDeviceSettingPlugin setUpDeviceTimeZone uSDKDevice == null");
            UpDeviceSettingFailure failure = new UpDeviceSettingFailure();
            failure.setRetCode(UpDeviceSettingError.SETTING_ERROR_DEVICE_NOT_EXIST.getRetCode());
            failure.setRetInfo(UpDeviceSettingError.SETTING_ERROR_DEVICE_NOT_EXIST.getRetInfo());
            callback.onFailure(failure);
            return;
        }


        // On success the Void value, which can only be null, is forwarded as the result.
        uSDKDevice.setUpDeviceTimeZone(timeZone, new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                Log.logger().debug("UPDeviceSettingPlugin setUpDeviceTimeZone onSuccess");
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }


            @Override
            public void onFailure(uSDKError error) {
                UpDeviceSettingFailure failure = new UpDeviceSettingFailure();
                // Failures map the same way as in getDeviceTimeZone, with 999999 when the uSDK
                // gives no error object.
                if (error == null) {
                    failure.setRetCode("999999");
                    failure.setRetInfo("未知错误");
                } else {
                    failure.setRetCode(String.valueOf(error.getCode()));
                    failure.setRetInfo(error.getDescription());
                }
                if (callback != null) {
                    callback.onFailure(failure);
                }
            }

        });
    }


}
