package com.galdarix.uhome.control.base.json.resp;

/**
 * Reply to setting a device's mesh gateway.
 */
public class DeviceSetGatewayResp extends BasicDeviceResp {
}
