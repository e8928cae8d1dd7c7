/*
 * One callback per toolkit state change, tagged with the reporting protocol.
 */
package com.galdarix.uhome.updevice.toolkit;

/**
 * 设备工具运行状态的监听，protocol 为工具支持的协议。
 */
public interface UpDeviceToolkitListener {

    void onStateChange(String protocol, UpDeviceToolkitState state);
}
