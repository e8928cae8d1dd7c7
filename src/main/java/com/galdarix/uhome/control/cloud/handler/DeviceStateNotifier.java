/*
 * Delivers (type, state) changes to CloudStateCallback listeners; each callback decides through
 * shouldHandle whether a given device id concerns it. The shared instance comes from
 * getInstance(), and each notification loop is handed to NotifierHandler.dispatchToThread.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.uhome.usdk.base.handler.NotifierHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备状态变化通知。
 *
 * 用来通知设备发生了变化。
 */

public class DeviceStateNotifier extends NotifierHandler {

    /**
     * This copy-on-write list keeps duplicates, unlike CloudEventDispatcher's sets. A callback
     * added twice is therefore called twice per event, and one removeListener call drops only one
     * copy.
     */
    public final List<CloudStateCallback> listeners = new CopyOnWriteArrayList<>();

    public DeviceStateNotifier() {}

    public static class SingletonHolder {
        public static DeviceStateNotifier instance = new DeviceStateNotifier();

        public static DeviceStateNotifier getInstance() {
            return instance;
        }
    }

    public static DeviceStateNotifier getInstance() {
        return SingletonHolder.getInstance();
    }

    public void addListener(final CloudStateCallback listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(final CloudStateCallback listener) {
        listeners.remove(listener);
    }

    public void notifyDeviceChanged(final String deviceId, final int type, final int state) {
        dispatchToThread(() -> {
            for (CloudStateCallback listener : listeners) {
                // Filtering is left wholly to the callback; this class does no id matching of its
                // own.
                if (listener.shouldHandle(deviceId)) {
                    listener.onStateChanged(type, state);
                }
            }
        });
    }

    public void notifyAllDevicesChanged(final int type, final int state) {
        // Reuses notifyDeviceChanged with an empty id, so which callbacks fire still depends on
        // each one's shouldHandle.
        notifyDeviceChanged("", type, state);
    }
}
