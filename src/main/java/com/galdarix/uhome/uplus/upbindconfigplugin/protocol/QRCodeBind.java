/*
 * init stores the delegate, code, timeout and callback. startBind hands the code and timeout to
 * the SDK's Binding singleton with this object as callback, and BaseBind turns the SDK's success
 * or failure into the callback's result.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.protocol;

import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.BindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.delegate.UsdkManagerDelegate;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.QRCodeBindInfo;

/**
 * Binds the device a scanned bind code names.
 */
public class QRCodeBind extends BaseBind implements ICallback<uSDKDevice> {

    private UsdkManagerDelegate delegate;
    private String code;
    private int timeout;

    public void init(UsdkManagerDelegate delegate, String code, int timeout, BindCallback callback) {
        this.delegate = delegate;
        this.code = code;
        this.timeout = timeout;
        this.mBindCallback = callback;
    }

    public void startBind() {
        // Without a callback nothing starts; init must come first.
        if (mBindCallback == null) {
            return;
        }
        // A blank code or a missing delegate fails with the illegal-parameter code before the SDK
        // is called.
        if (delegate == null || StringUtil.isBlank(code)) {
            mBindCallback.onFailure(illegalParameter());
            return;
        }
        QRCodeBindInfo.Builder builder = new QRCodeBindInfo.Builder();
        builder.code(code).timeout(timeout);
        // The SDK reports back through onSuccess and onFailure below; no progress is forwarded for
        // this bind.
        Binding.getSingleInstance().bindDeviceByQRCode(builder.build(), this);
    }

    @Override
    public void onSuccess(uSDKDevice device) {
        successCallBack(device);
    }

    @Override
    public void onFailure(uSDKError error) {
        failureCallBack(error);
    }
}
