package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Reply to starting a FOTA on a device.
 */
public class DeviceStartFotaResp extends BasicDeviceResp {
}
