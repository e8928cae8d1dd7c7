package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Reply to configuring the MQTT ping of a module.
 */
public class InitMqttPingResp extends BasicResp {
}
