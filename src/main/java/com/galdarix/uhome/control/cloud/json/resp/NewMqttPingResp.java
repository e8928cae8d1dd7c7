package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Reply to the new MQTT ping settings of a module.
 */
public class NewMqttPingResp extends BasicResp {
}
