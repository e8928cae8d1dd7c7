/*
 * Read-only device alarm with a name, a value and a time, all as strings.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * uSDK 上报的设备告警。
 */
public interface UsdkDeviceAlarmDelegate {

    String getName();

    String getValue();

    String getTime();
}
