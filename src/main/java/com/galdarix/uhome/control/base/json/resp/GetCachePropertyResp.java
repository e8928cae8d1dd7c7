package com.galdarix.uhome.control.base.json.resp;

/**
 * Reply to a request for the properties the cloud keeps for a device.
 */
public class GetCachePropertyResp extends BasicDeviceResp {
}
