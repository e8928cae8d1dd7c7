/*
 * Pair of callbacks told when a proxy node is added or removed.
 */
package app.device.session;

import device.ProxyInfo;

public interface DeviceChangeListener {
    void onDeviceDel(ProxyInfo d);

    void onDeviceAdd(ProxyInfo d);
}
