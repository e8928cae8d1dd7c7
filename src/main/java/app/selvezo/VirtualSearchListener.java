/*
 * Callbacks of a virtual search, told with the device's search info and its control device when it
 * comes online or goes offline.
 */
package app.selvezo;

import app.alarm.AbsControlDevice;

public interface VirtualSearchListener {

    void onDeviceOnline(VirtualSearchDevInfo deviceInfo, AbsControlDevice device);

    void onDeviceOffline(VirtualSearchDevInfo deviceInfo, AbsControlDevice device);

}
