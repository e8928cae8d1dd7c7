package com.galdarix.uhome.uplus.plugin.usdkplugin.device;

import com.galdarix.uhome.usdk.api.uSDKDevice;

/**
 * UsdkDeviceListener forwards a device's uMesh pair state changes to this type when one is set.
 */
public interface IUsdkDeviceStateListener {

    void onMeshPairStateChange(uSDKDevice device, int state);
}
