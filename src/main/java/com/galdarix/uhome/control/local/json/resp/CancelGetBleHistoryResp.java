package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Reply to cancelling the BLE history transfer of a device.
 */
public class CancelGetBleHistoryResp extends BasicDeviceResp {
}
