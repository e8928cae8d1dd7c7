/*
 * Subclasses set mBindCallback and forward the SDK's callbacks to progressCallBack,
 * successCallBack and failureCallBack. These turn BindProgress, uSDKDevice and uSDKError into the
 * plugin's event, BindSuccess and BindFailure. The static failureOf helpers build a BindFailure
 * either from an SDK error or from a code and text. getBindUserPhoneNumSuffix uses the same
 * callback field for its own failures.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.protocol;

import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.BindError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.BindProgressUtil;
import com.galdarix.uhome.uplus.upbindconfigplugin.Log;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.BindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.StringCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.delegate.UsdkManagerDelegate;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindSuccess;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;

/**
 * What the bind protocols share: turning the SDK's progress, result and error into the
 * callback's events, successes and failures. On its own it asks who bound a device.
 */
public class BaseBind {

    /**
     * Set by a subclass's init or start method; while it is null, every report below is dropped.
     */
    protected BindCallback mBindCallback;

    protected void progressCallBack(BindProgress bindProgress) {
        if (mBindCallback != null) {
            // BindProgressUtil maps the SDK's progress value to the event the callback receives.
            mBindCallback.onEvent(BindProgressUtil.bindProgressTransform(bindProgress));
        }
    }

    protected void successCallBack(uSDKDevice device) {
        // A success that carries no device counts as a failure, and failureOf(null) gives it the
        // unknown-error code "999999".
        if (device == null) {
            failureCallBack(null);
            return;
        }
        Log.logger().debug("UPBindConfigPlugin {} result={},{}", getClass().getSimpleName(), device.getDeviceId(), device.getUplusId());
        BindSuccess success = new BindSuccess();
        success.setDeviceId(device.getDeviceId());
        success.setUplusId(device.getUplusId());
        if (mBindCallback != null) {
            mBindCallback.onSuccess(success);
        }
    }

    protected void failureCallBack(uSDKError error) {
        if (mBindCallback != null) {
            mBindCallback.onFailure(failureOf(error));
        }
    }

    protected static BindFailure failureOf(uSDKError error) {
        BindFailure failure = new BindFailure();
        if (error == null) {
            failure.setRetCode("999999");
            failure.setRetInfo("未知错误");
        } else {
            Log.logger().debug("UPBindConfigPlugin bind error={}", error.toString());
            // The SDK's numeric code becomes the string retCode; for example, a code of -1 gives
            // retCode "-1".
            failure.setRetCode(String.valueOf(error.getCode()));
            failure.setRetInfo(error.getDescription());
        }
        return failure;
    }

    protected static BindFailure failureOf(String retCode, String retInfo) {
        BindFailure failure = new BindFailure();
        failure.setRetCode(retCode);
        failure.setRetInfo(retInfo);
        return failure;
    }

    protected static BindFailure illegalParameter() {
        // Code "900003" is the failure every protocol here reports for a missing or blank
        // argument.
        return failureOf("900003", "非法参数错误");
    }

    protected static BindFailure notInConfigurationMode() {
        // The code and text are taken from BindError's entry rather than fixed here.
        return failureOf(BindError.BIND_ERROR_DEVICE_NOT_IN_CONFIGURATION_MODE.getRetCode(),
                BindError.BIND_ERROR_DEVICE_NOT_IN_CONFIGURATION_MODE.getRetInfo());
    }

    /**
     * The phone number suffix of the user who bound the device; the text goes to stringCallback,
     * a failure to bindCallback.
     */
    public void getBindUserPhoneNumSuffix(String token, UsdkManagerDelegate delegate, BindCallback bindCallback, StringCallback stringCallback) {
        // Set first so that failureCallBack, in the SDK failure path below, reaches bindCallback.
        // It also replaces any callback stored earlier on this object.
        mBindCallback = bindCallback;
        // A blank token, a missing delegate or a missing stringCallback fails with the
        // illegal-parameter code, reported only if bindCallback exists.
        if (StringUtil.isBlank(token) || delegate == null || stringCallback == null) {
            if (bindCallback != null) {
                bindCallback.onFailure(illegalParameter());
            }
            return;
        }
        Binding.getSingleInstance().getBindUserPhoneNumSuffix(token, new ICallback<String>() {
            @Override
            public void onSuccess(String suffix) {
                // The suffix goes straight to stringCallback; bindCallback hears nothing on
                // success.
                stringCallback.onStringCallback(suffix);
            }

            @Override
            public void onFailure(uSDKError error) {
                failureCallBack(error);
            }
        });
    }
}
