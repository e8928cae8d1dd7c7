/*
 * Keeps a set of toolkit state listeners and, on every state change, hands the protocol, the state
 * and a snapshot of that set to the broker's notification object. add, remove and the snapshot
 * share this object's lock, but onStateChange itself holds none, so a listener added or removed
 * during a notification only affects later ones.
 */
package com.galdarix.uhome.updevice.broker.impl;

import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitState;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 中间人交给工具的运行状态监听，把状态转给加入的监听器。
 */
class DefaultToolkitListener implements UpDeviceToolkitListener {

    private final DefaultDeviceBroker broker;
    /**
     * Insertion-ordered; a listener added twice is kept once, and null is never stored.
     */
    private final Set<UpDeviceToolkitListener> listeners = new LinkedHashSet<>();

    DefaultToolkitListener(DefaultDeviceBroker broker) {
        this.broker = broker;
    }

    synchronized void add(UpDeviceToolkitListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    synchronized void remove(UpDeviceToolkitListener listener) {
        listeners.remove(listener);
    }

    private synchronized List<UpDeviceToolkitListener> copy() {
        return new ArrayList<>(listeners);
    }

    @Override
    public void onStateChange(String protocol, UpDeviceToolkitState state) {
        broker.getNotification().notifyToolkitStateChange(protocol, state, copy());
    }
}
