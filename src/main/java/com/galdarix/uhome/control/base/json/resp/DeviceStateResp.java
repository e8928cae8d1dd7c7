package com.galdarix.uhome.control.base.json.resp;

/**
 * Reply to a device state query; the state itself arrives as device_state_notify.
 */
public class DeviceStateResp extends BasicDeviceResp {
}
