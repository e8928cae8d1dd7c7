package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Reply to subscribing to the list of configurable devices.
 */
public class SubscribeConfigrableDeviceListResp extends BasicResp {
}
