/*
 * Keeps the latest BLE control event from the device (module 33) and from the cloud (module 34)
 * and publishes one of them to observers, with the device event winning whenever both are stored.
 * onBleEvent filters and stores incoming events, the publish methods force one source or the
 * other, and the stored events are changed while holding this object's lock.
 */
package app.devicegroup;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.Observable;

import device.DeviceBleEvent;

public class BleEventObservable extends Observable {

    public volatile DeviceBleEvent deviceEvent;
    public DeviceBleEvent cloudEvent;

    public void onBleEvent(DeviceBleEvent data) {
        uSDKLogger.d("Ble event handler: event = %s", data);

        // Only events whose seconds state equals 1 are handled; all others are dropped before any
        // state changes.
        if (data.getStateCodeSeconds() != 1) {
            uSDKLogger.w("Ble event handler: not control event state!");
            return;
        }

        synchronized (this) {
            // State code 1000 clears stored state: online 1 drops both events and publishes a
            // blank event, anything else drops only the cloud event and republishes the device
            // event if one is stored.
            if (data.getStateCode() == 1000) {
                if (data.getOnline() == 1) {
                    uSDKLogger.w("Ble event handler: device recover so clear all state codes");
                    resetStates();
                } else {
                    uSDKLogger.w("Ble event handler: device recover clear cloud!");
                    cloudEvent = null;
                    publishLatest();
                }
                return;
            }

            DeviceBleEvent event = deviceEvent;
            // An event equal to the stored one is not republished; a repeated module 33 event
            // falls through to the module 34 check and is ignored.
            if (data.getModule() == 33 && !data.equals(event)) { //设备控制优先
                deviceEvent = data;
                publishLatest();
            } else {
                event = cloudEvent;
                if (data.getModule() == 34 && !data.equals(event)) { //云数据次之
                    cloudEvent = data;
                    publishLatest();
                }
            }
        }
    }

    public void publishDeviceState() {
        synchronized (this) {
            cloudEvent = null;
            if (deviceEvent != null) {
                publish(deviceEvent);
            } else {
                // With no device event stored, a fresh event tagged with the cloud module is
                // published, so observers get a notification either way.
                publish(new DeviceBleEvent(0, 34));
            }
        }
    }

    public void publishCloudState() {
        synchronized (this) {
            deviceEvent = null;
            if (cloudEvent != null) {
                publish(cloudEvent);
            } else {
                publish(new DeviceBleEvent(0));
            }
        }
    }

    public final void publishLatest() {
        synchronized (this) {
            // Publishes nothing when both events are empty.
            if (deviceEvent == null && cloudEvent != null) {
                publish(cloudEvent);
            } else if (deviceEvent != null) {
                publish(deviceEvent);
            }
        }
    }

    public final void publish(DeviceBleEvent data) {
        // Observable.notifyObservers notifies nobody unless setChanged was called first.
        setChanged();
        notifyObservers(data);
    }

    public void resetStates() {
        clearStates(true);
    }

    /**
     * Passing false clears both events without notifying observers.
     */
    public void clearStates(boolean notify) {
        synchronized (this) {
            this.deviceEvent = null;
            this.cloudEvent = null;
            if (notify) {
                publish(new DeviceBleEvent(0));
            }
        }
    }
}
