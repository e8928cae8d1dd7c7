/*
 * Keeps, per device id, the set of observers interested in that device and delivers property
 * changes to them, either one device at a time or grouped per observer. addObserver registers an
 * observer for each given device and attaches the shared device listener to it. removeObserver
 * undoes this and detaches the listener once a device has no observers left. notify and
 * batchNotify read the same map to find whom to call.
 */
package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class BatchDeviceStatusManager {
    /**
     * Maps device id to observers; the map and each set are concurrent, so notify can iterate
     * while other threads add or remove observers.
     */
    private final Map<String, Set<UpDeviceCenter.UpDeviceChangeObserver>> listenerMap = new ConcurrentHashMap<>();
    private final UpDeviceListener deviceListener;

    public BatchDeviceStatusManager(UpDeviceListener deviceListener) {
        this.deviceListener = deviceListener;
    }

    public void addObserver(List<UpDevice> devices, UpDeviceCenter.UpDeviceChangeObserver observer) {
        for (UpDevice deviceItem : devices) {
            // Null entries are skipped here, as in removeObserver.
            if (deviceItem == null) {
                continue;
            }
            Set<UpDeviceCenter.UpDeviceChangeObserver> observers = listenerMap.get(deviceItem.deviceId());
            if (observers != null) {
                observers.add(observer);
            } else {
                observers = new CopyOnWriteArraySet<>();
                observers.add(observer);
                // putIfAbsent covers a second thread that created the set for this id between get
                // and here: its set wins and the observer is added to it instead.
                Set<UpDeviceCenter.UpDeviceChangeObserver> existing = listenerMap.putIfAbsent(deviceItem.deviceId(), observers);
                if (existing != null) {
                    existing.add(observer);
                }
            }
            // The listener is attached each time the device appears in an add call, even when the
            // device already had observers.
            deviceItem.attach(deviceListener);
        }
    }

    public void removeObserver(List<UpDevice> devices, UpDeviceCenter.UpDeviceChangeObserver observer) {
        for (UpDevice deviceItem : devices) {
            if (deviceItem == null) {
                continue;
            }
            Set<UpDeviceCenter.UpDeviceChangeObserver> observers = listenerMap.get(deviceItem.deviceId());
            if (observers == null) {
                continue;
            }
            observers.remove(observer);
            // Only the last observer's removal drops the entry and detaches the listener, so other
            // observers of the same device keep receiving changes.
            if (observers.isEmpty()) {
                listenerMap.remove(deviceItem.deviceId());
                deviceItem.detach(deviceListener);
            }
        }
    }

    public void notify(UpDevice device) {
        Set<UpDeviceCenter.UpDeviceChangeObserver> observers = listenerMap.get(device.deviceId());
        if (observers == null) {
            return;
        }
        for (UpDeviceCenter.UpDeviceChangeObserver obs : observers) {
            obs.handleDevicePropertyChanged(Collections.singletonList(device));
        }
    }

    /**
     * Groups devices by observer so each observer gets one call. Example: X observes A and B, Y
     * observes A; the list [A, B] gives X [A, B] and Y [A]. The order in which observers are
     * called follows HashMap iteration and is not defined.
     */
    public void batchNotify(List<UpDevice> deviceList) {
        Map<UpDeviceCenter.UpDeviceChangeObserver, List<UpDevice>> notifyListMap = new HashMap<>();
        for (UpDevice device : deviceList) {
            Set<UpDeviceCenter.UpDeviceChangeObserver> observers = listenerMap.get(device.deviceId());
            if (observers == null) {
                continue;
            }
            for (UpDeviceCenter.UpDeviceChangeObserver obs : observers) {
                List<UpDevice> notifyList = notifyListMap.get(obs);
                if (notifyList == null) {
                    notifyList = new ArrayList<>();
                    notifyListMap.put(obs, notifyList);
                }
                notifyList.add(device);
            }
        }
        for (Map.Entry<UpDeviceCenter.UpDeviceChangeObserver, List<UpDevice>> entry : notifyListMap.entrySet()) {
            UpDeviceCenter.UpDeviceChangeObserver observer = entry.getKey();
            List<UpDevice> notifyList = entry.getValue();
            if (notifyList == null || notifyList.isEmpty()) {
                continue;
            }
            observer.handleDevicePropertyChanged(notifyList);
        }
    }
}
