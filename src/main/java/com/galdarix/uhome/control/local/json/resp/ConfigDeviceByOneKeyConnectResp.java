package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Reply to configuring a device by one-key connect.
 */
public class ConfigDeviceByOneKeyConnectResp extends BasicResp {
}
