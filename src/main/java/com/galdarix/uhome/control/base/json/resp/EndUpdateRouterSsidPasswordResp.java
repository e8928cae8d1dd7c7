package com.galdarix.uhome.control.base.json.resp;

/**
 * Reply to ending a router SSID/password update on a device.
 */
public class EndUpdateRouterSsidPasswordResp extends BasicDeviceResp {
}
