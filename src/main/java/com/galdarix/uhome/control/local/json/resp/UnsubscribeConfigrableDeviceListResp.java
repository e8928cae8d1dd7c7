package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Reply to unsubscribing from the list of configurable devices.
 */
public class UnsubscribeConfigrableDeviceListResp extends BasicResp {
}
