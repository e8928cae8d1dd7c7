package com.galdarix.uhome.usdk.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Device list helpers of the registry.
 */
public class DeviceIdConverter {

    /**
     * The devices whose type is one of the given types; all of them when no type is given.
     */
    public static ArrayList<uSDKDevice> filterDevicesByType(List<uSDKDevice> devices, List<uSDKDeviceTypeConst> types) {
        ArrayList<uSDKDevice> result = new ArrayList<>();
        if (devices == null) {
            return result;
        }
        for (uSDKDevice device : devices) {
            if (types == null || types.isEmpty() || types.contains(device.getType())) {
                result.add(device);
            }
        }
        return result;
    }
}
