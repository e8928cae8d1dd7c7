package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Reply to handing the gateway the list of online mesh devices.
 */
public class OnlineMeshDeviceListResp extends BasicDeviceResp {
}
