/*
 * Builds arguments from a DeviceInfo. The device id is kept in a final field outside the map.
 * Name, type id, family id, product number and net type go into the map, with null turned into an
 * empty string.
 */
package com.galdarix.uhome.uplus.foundation.operator.args;

import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;

/**
 * The device an operation is about.
 */
public class DeviceInfoArgs extends BaseArgs {
    public static final String ARG_DEVICE_NAME = "arg-device-name";
    public static final String ARG_TYPE_ID = "arg-type-id";
    public static final String ARG_FAMILY_ID = "arg-family-id";
    public static final String ARG_DEVICE_PROD_NO = "arg-device-prod-no";
    public static final String ARG_DEVICE_NET_TYPE = "arg-device-net-type";

    private final String deviceId;

    /**
     * Private, so instances come only from create.
     */
    private DeviceInfoArgs(String deviceId) {
        this.deviceId = deviceId;
    }

    public static DeviceInfoArgs create(DeviceInfo info) {
        // A null info throws NullPointerException here. The id is taken as is, so unlike the map
        // values it may be null.
        DeviceInfoArgs args = new DeviceInfoArgs(info.deviceId());
        args.argMap.put(ARG_DEVICE_NAME, makeNoneNull(info.deviceName()));
        args.argMap.put(ARG_TYPE_ID, makeNoneNull(info.typeId()));
        args.argMap.put(ARG_FAMILY_ID, makeNoneNull(info.familyId()));
        args.argMap.put(ARG_DEVICE_PROD_NO, makeNoneNull(info.prodNo()));
        args.argMap.put(ARG_DEVICE_NET_TYPE, makeNoneNull(info.deviceNetType()));
        return args;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
