package com.galdarix.uhome.uplus.upbindconfigplugin.delegate;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

/**
 * The SDK's devices as the bind protocols look them up: bound devices by id and the devices the
 * scanner found waiting to be configured.
 */
public interface UsdkManagerDelegate {
    uSDKDevice getDevice(String deviceId);

    ConfigurableDevice getConfigurableDevice(String deviceId);
}
