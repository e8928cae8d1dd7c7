package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Reply to saving a device's versions in the cloud.
 */
public class SaveDeviceVersionResp extends BasicResp {
}
