package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Reply to reporting a device's versions, second form.
 */
public class UpDeviceVersionInfoV2Resp extends BasicResp {
}
