package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Reply to ending a BLE OTA of a device.
 */
public class EndDeviceBleOtaResp extends BasicDeviceResp {
}
