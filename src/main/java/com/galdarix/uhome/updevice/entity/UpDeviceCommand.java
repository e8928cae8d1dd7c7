/*
 * A device command: an optional group name plus attribute name-value pairs.
 */
package com.galdarix.uhome.updevice.entity;

import java.util.Map;

/**
 * 设备命令：组命令名称（单命令时为空）与属性名、值。
 */
public interface UpDeviceCommand {

    String groupName();

    Map<String, String> attributes();
}
