package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Reply to deleting a BLE mesh group.
 */
public class DelGroupResp extends BasicDeviceResp {
}
