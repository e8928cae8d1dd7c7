package com.galdarix.uhome.control.base.json.resp;

/**
 * Reply to a request for the alarms the cloud keeps for a device.
 */
public class GetCacheAlarmResp extends BasicDeviceResp {
}
