package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Reply to reporting a device's software and hardware versions.
 */
public class UpDeviceVersionInfoResp extends BasicResp {
}
