package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Reply to adding a device to a BLE mesh group.
 */
public class AddDeviceToGroupResp extends BasicDeviceResp {
}
