package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Reply to removing a device from a BLE mesh group.
 */
public class RemoveDeviceFromGroupResp extends BasicDeviceResp {
}
