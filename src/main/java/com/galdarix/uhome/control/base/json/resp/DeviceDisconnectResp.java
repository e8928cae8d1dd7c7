package com.galdarix.uhome.control.base.json.resp;

/**
 * Reply to a device disconnect request.
 */
public class DeviceDisconnectResp extends BasicDeviceResp {
}
