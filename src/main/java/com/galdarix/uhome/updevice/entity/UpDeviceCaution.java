/*
 * A device caution, read as its name, value and time.
 */
package com.galdarix.uhome.updevice.entity;

/**
 * 设备告警：名称、值与发生时间。
 */
public interface UpDeviceCaution {

    String name();

    String value();

    String time();
}
