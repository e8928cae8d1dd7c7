package com.galdarix.uhome.config.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Answer to StopConfigDeviceByBleReq.
 */
public class StopConfigDeviceByBleResp extends BasicResp {

}
