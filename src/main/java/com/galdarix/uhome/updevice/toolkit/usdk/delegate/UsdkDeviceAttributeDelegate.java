/*
 * Read-only device attribute given as a name/value string pair.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * uSDK 上报的设备属性。
 */
public interface UsdkDeviceAttributeDelegate {

    String getName();

    String getValue();
}
