/*
 * A static helper that forwards a request to resume BLE scanning to the shared uSDK system
 * capability manager instance.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.system;

import com.galdarix.uhome.usdk.api.uSDKSystemCapabilityManager;

public class UsdkSystemManager {
    public static void bleScanResume() {
        uSDKSystemCapabilityManager.sharedInstance().bleScanResume();
    }
}
