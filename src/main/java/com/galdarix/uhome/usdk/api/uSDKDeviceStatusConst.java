/*
 * Wraps DeviceStatus values, with getValue delegating to the wrapped one. Three lookups, by name,
 * by boolean or by index, each default to STATUS_UNCONNECT.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.api.DeviceStatus;

public enum uSDKDeviceStatusConst {

    STATUS_UNCONNECT(DeviceStatus.STATUS_UNCONNECT),
    STATUS_OFFLINE(DeviceStatus.STATUS_OFFLINE),
    STATUS_CONNECTING(DeviceStatus.STATUS_CONNECTING),
    STATUS_CONNECTED(DeviceStatus.STATUS_CONNECTED),
    STATUS_READY(DeviceStatus.STATUS_READY)
    ;

    /**
     * An unknown or null name makes valueOf throw, and the catch gives STATUS_UNCONNECT.
     */
    static public uSDKDeviceStatusConst getInstance(String value){
        try{
            return uSDKDeviceStatusConst.valueOf(value);
        } catch(Exception e) {
        //ignore
        }
        return STATUS_UNCONNECT;
    }

    /**
     * true maps to STATUS_UNCONNECT and false to STATUS_OFFLINE, so this overload never yields
     * connected or ready.
     */
    static public uSDKDeviceStatusConst getInstance(boolean isOnline ){
        return isOnline ? STATUS_UNCONNECT :  STATUS_OFFLINE;

    }

    /**
     * Index into declaration order 0 to 4, so 3 gives STATUS_CONNECTED, and anything outside falls
     * back.
     */
    static public uSDKDeviceStatusConst getInstance(int index) {
        try{
            return uSDKDeviceStatusConst.values()[index];
        } catch(Exception e){
        //ignore
        }
        return STATUS_UNCONNECT;

    }

    private final DeviceStatus statusConst;

    uSDKDeviceStatusConst(DeviceStatus statusConst) {
        this.statusConst = statusConst;
    }

    public String getValue() {
        return statusConst.getValue();
    }

}
