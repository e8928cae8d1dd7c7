package com.galdarix.uhome.control.base.json.resp;

/**
 * Reply to starting a router SSID/password update on a device.
 */
public class BeginUpdateRouterSsidPasswordResp extends BasicDeviceResp {
}
