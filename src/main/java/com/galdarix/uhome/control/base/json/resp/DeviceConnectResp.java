package com.galdarix.uhome.control.base.json.resp;

/**
 * Reply to a device connect request.
 */
public class DeviceConnectResp extends BasicDeviceResp {
}
