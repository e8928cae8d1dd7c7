/*
 * A device attribute, read as a name and its value.
 */
package com.galdarix.uhome.updevice.entity;

/**
 * 设备属性：名称与值。
 */
public interface UpDeviceAttribute {

    String name();

    String value();
}
