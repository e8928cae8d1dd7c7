package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Reply to setting a device's time zone in the cloud.
 */
public class CloudSetTimeZoneResp extends BasicDeviceResp {
}
