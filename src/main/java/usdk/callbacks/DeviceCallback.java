/*
 * Callback that hands one AbsControlDevice to a listener.
 */
package usdk.callbacks;

import app.alarm.AbsControlDevice;

public interface DeviceCallback {
     void notifyDevice(AbsControlDevice device);
}
