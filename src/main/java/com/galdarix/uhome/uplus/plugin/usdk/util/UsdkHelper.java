/*
 * Converts an SDK online state to an int: null gives 0, Online gives 1003, and every other state
 * gives 1001.
 */
package com.galdarix.uhome.uplus.plugin.usdk.util;

import com.galdarix.uhome.usdk.api.uSDKDeviceOnlineState;

public class UsdkHelper {


    public static int convertToIntFrom(uSDKDeviceOnlineState onlineState) {
        if (onlineState == null) {
            return 0;
        } else if (onlineState == uSDKDeviceOnlineState.uSDKDeviceOnlineStateOnline){
            return 1003;
        }

        // Other
        return 1001;
    }



}
