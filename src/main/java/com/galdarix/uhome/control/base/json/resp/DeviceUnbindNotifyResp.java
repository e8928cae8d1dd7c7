package com.galdarix.uhome.control.base.json.resp;

/**
 * Reply to telling a BLE device it was unbound.
 */
public class DeviceUnbindNotifyResp extends BasicDeviceResp {
}
