/*
 * Declares the uSDK lifecycle: init with an Android Context, a manager listener, start with a
 * USDKStartOptionsDelegate, state and version queries, and stop. It also maps feature and area
 * options to int values.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

import android.content.Context;

import com.galdarix.uhome.updevice.toolkit.usdk.entity.UPDeviceuSDKAreaOptions;
import com.galdarix.uhome.updevice.toolkit.usdk.entity.UPDeviceuSDKFeatureOptions;

public interface UsdkManagerDelegate {

    public void init(Context context);

    public void setManagerListener(IuSdkManagerListenerDelegate listener);

    public void startSDKWithOptions(USDKStartOptionsDelegate optionsDelegate, ICallbackDelegate<Void> callbackDelegate);

    public UpuSDKState getSDKState();

    public void stopSDK(IuSdkCallbackDelegate stopCallback);

    public String getuSDKVersion();

    public String getClientId(Context context);

    public int getValueByFeatureOption(UPDeviceuSDKFeatureOptions option);

    public int getValueByAreaOption(UPDeviceuSDKAreaOptions option);

}
