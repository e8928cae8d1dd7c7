/*
 * Fans each toolkit detect event out to the listeners added here, handing the broker's
 * DefaultNotification a snapshot and a per-listener action.
 */
package com.galdarix.uhome.updevice.broker.impl;

import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.toolkit.UpDeviceDetectListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 中间人交给工具的设备发现监听，把发现、丢失与列表变化转给加入的监听器。
 */
class DefaultDetectListener implements UpDeviceDetectListener {

    private final DefaultDeviceBroker broker;
    /**
     * Insertion-ordered set: listeners hear events in the order added, and adding one twice keeps
     * one entry.
     */
    private final Set<UpDeviceDetectListener> listeners = new LinkedHashSet<>();

    DefaultDetectListener(DefaultDeviceBroker broker) {
        this.broker = broker;
    }

    synchronized void add(UpDeviceDetectListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    synchronized void remove(UpDeviceDetectListener listener) {
        listeners.remove(listener);
    }

    private synchronized List<UpDeviceDetectListener> copy() {
        // The copy is taken under the lock and handed over, so adds or removes during a
        // notification round affect only later events.
        return new ArrayList<>(listeners);
    }

    @Override
    public void onFind(List<UpDeviceBaseInfo> infoList) {
        // infoList is shared by every listener in the round.
        broker.getNotification().notifyDetect(copy(), listener -> listener.onFind(infoList));
    }

    @Override
    public void onLose(List<UpDeviceBaseInfo> infoList) {
        broker.getNotification().notifyDetect(copy(), listener -> listener.onLose(infoList));
    }

    @Override
    public void onDeviceListChanged() {
        broker.getNotification().notifyDetect(copy(), UpDeviceDetectListener::onDeviceListChanged);
    }
}
