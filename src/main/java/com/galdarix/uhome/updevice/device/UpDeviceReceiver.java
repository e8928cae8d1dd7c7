/*
 * Callback for device data, receiving either raw typed bytes or a decoded resource payload.
 */
package com.galdarix.uhome.updevice.device;

/**
 * 设备数据的接收器：透传数据与解码后的资源数据。
 */
public interface UpDeviceReceiver {

    void onDataReceived(UpDevice device, String type, byte[] data);

    void onDecodeResourceReceived(UpDevice device, String resource, String payload);
}
