package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Reply to starting the BLE history transfer of a device; the records arrive as notifies.
 */
public class GetBleHistoryResp extends BasicDeviceResp {
}
