package com.galdarix.uhome.config.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Answer to ConfigDeviceByBleReq.
 */
public class ConfigDeviceByBleResp extends BasicResp {

}
