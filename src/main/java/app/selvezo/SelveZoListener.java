package app.selvezo;

import app.alarm.AbsControlDevice;

/**
 * Both callbacks pass the sub-device's address info together with the owning gateway device.
 */
public interface SelveZoListener {

    void onDeviceOnline(SelveZoDevInfo deviceInfo, AbsControlDevice device);

    void onDeviceOffline(SelveZoDevInfo deviceInfo, AbsControlDevice device);

}
