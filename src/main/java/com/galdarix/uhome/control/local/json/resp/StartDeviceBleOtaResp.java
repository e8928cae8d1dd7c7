package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Reply to starting a BLE OTA of a device.
 */
public class StartDeviceBleOtaResp extends BasicDeviceResp {
}
