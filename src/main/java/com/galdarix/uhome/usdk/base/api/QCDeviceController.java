/*
 * Declares the operations a controller offers for one device: connecting, authenticating, stopping
 * auth, and updating signal strength from RSSI readings. A nested listener receives the device
 * once authentication completes. A static helper derives a control state from a device's flags.
 */
package com.galdarix.uhome.usdk.base.api;

public interface QCDeviceController {

    /**
     * 是否已完成启动等待
     */
    boolean isSoftApDelayCompleted();

    /**
     * 刷新设备信号
     *
     * @param rssi rssi
     */
    boolean refreshSignalLevel(int rssi);

    void refreshRssi(int rssi);

    void initQCBLESignalLevelRange();

    void connect();

    void disConnect();

    void auth();

    void cleanAuth();

    void stopAuth();

    /**
     * @param removeAuthListener 是否移除认证回调
     */
    void stopAuth(boolean removeAuthListener);

    void whenBleIn();

    interface OnAuthCompletedListener {
        void onAuthCompleted(UHomeDeviceInfo device);
    }

    /**
     * A confirmation flag wins and yields CONTROLLABLE; without it, the new-flow flag yields
     * CONTROLLABLE_NEW_FLOW, and if neither is set the result falls back to CONTROLLABLE.
     */
    static DeviceControlState toControllable(QCDeviceInfo deviceInfo) {
        return deviceInfo.isConfirmationFlag() ? DeviceControlState.CONTROLLABLE :
                deviceInfo.isQcNewFlow() ? DeviceControlState.CONTROLLABLE_NEW_FLOW : DeviceControlState.CONTROLLABLE;
    }
}
