package app.device.session;

import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;

/**
 * Receives device additions, updates and removals with a type; both signal-level callbacks do
 * nothing by default, so implementers may skip them.
 */
public interface DeviceListener2 {
    void onDeviceAdd(UHomeDeviceInfo d);

    void onDeviceUpdate(UHomeDeviceInfo d);

    void onDeviceDel(UHomeDeviceInfo d, int deviceType);

    default void onBLESignalLevelChanged(UHomeDeviceInfo d, int rssi) {

    }

    default void onQCBLESignalLevelChanged(UHomeDeviceInfo d, int rssi) {
    }
}
