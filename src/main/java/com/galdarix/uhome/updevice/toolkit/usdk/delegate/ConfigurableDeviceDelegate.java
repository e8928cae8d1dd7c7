/*
 * Read-only accessors for a configurable device: its id, Uplus id, type, product and type codes,
 * model and control state.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

import com.galdarix.uhome.updevice.entity.UpDeviceControlState;

/**
 * 扫描到的可配置设备。
 */
public interface ConfigurableDeviceDelegate {

    String deviceId();

    String getType();

    String getUplusId();

    UpDeviceControlState getDeviceControlState();

    String getProductCode();

    String getTypeCode();

    String getModel();
}
