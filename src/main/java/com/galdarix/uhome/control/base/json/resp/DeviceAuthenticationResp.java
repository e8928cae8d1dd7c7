package com.galdarix.uhome.control.base.json.resp;

/**
 * Reply to a device authentication request; the result arrives as a notify.
 */
public class DeviceAuthenticationResp extends BasicDeviceResp {
}
