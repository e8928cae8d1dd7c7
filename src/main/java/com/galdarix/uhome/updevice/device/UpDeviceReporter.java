/*
 * Keeps the listeners and receivers registered for one device and fans events out to them.
 * Device-change events go through a SingleDeviceReportMonitor, and each delivery is wrapped in an
 * Action passed to the inherited call method. The listener snapshot is taken inside the task given
 * to the monitor, while data and decoded-resource notifications take the receiver snapshot on the
 * calling thread. Every delivery iterates a copy, so attach and detach during a notification do
 * not disturb the loop in progress.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.SingleDeviceReportMonitor;
import com.galdarix.uhome.updevice.UpDeviceApiLog;
import com.galdarix.uhome.updevice.common.UpDeviceNotifier;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;

import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 设备通知
 */
class UpDeviceReporter extends UpDeviceNotifier {

    /**
     * Insertion-ordered, so listeners are notified in attach order and a second add of the same
     * listener is ignored; the synchronized blocks lock this same set, which the synchronized
     * wrapper also uses as its lock, so the copy in getListenerList is atomic.
     */
    private volatile Set<UpDeviceListener> listenerSet = Collections.synchronizedSet(new LinkedHashSet<>());
    /**
     * Plain LinkedHashSet, guarded only by the synchronized blocks in this class.
     */
    private final Set<UpDeviceReceiver> receiverSet = new LinkedHashSet<>();

    private final SingleDeviceReportMonitor reportMonitor;

    UpDeviceReporter(UpDeviceScheduler scheduler) {
        super(scheduler);
        reportMonitor = new SingleDeviceReportMonitor(scheduler);
    }

    void add(UpDeviceListener listener) {
        if (null == listener) {
            return;
        }
        synchronized (listenerSet) {
            listenerSet.add(listener);
        }
    }

    void add(UpDeviceReceiver receive) {
        if (null == receive) {
            return;
        }
        synchronized (receiverSet) {
            receiverSet.add(receive);
        }
    }

    void remove(UpDeviceListener listener) {
        if (null == listener) {
            return;
        }
        synchronized (listenerSet) {
            listenerSet.remove(listener);
        }
    }

    void remove(UpDeviceReceiver receive) {
        if (null == receive) {
            return;
        }
        synchronized (receiverSet) {
            receiverSet.remove(receive);
        }
    }

    List<UpDeviceListener> getListenerList() {
        synchronized (listenerSet) {
            // Returns a copy so that notifications iterate without holding the lock.
            return new ArrayList<>(listenerSet);
        }
    }

    List<UpDeviceReceiver> getReceiverList() {
        synchronized (receiverSet) {
            return new ArrayList<>(receiverSet);
        }
    }

    void notifyDeviceChange(int event, UpDevice device) {
        // getListenerList runs inside the lambda, so the snapshot reflects the listeners
        // registered when the monitor runs it, not when this method was called.
        reportMonitor.execute(() -> notifyDeviceChange(event, device, getListenerList()));
    }

    void notifyDeviceChange(int event, UpDevice device, List<UpDeviceListener> listeners) {
        call(new Action() {
            @Override
            public void run() throws Exception {
                if (listeners == null || listeners.isEmpty()) {
                    return;
                }
                for (UpDeviceListener listener : listeners) {
                    // Each listener is isolated: an exception is logged with the event and device
                    // id, and the loop goes on to the next listener.
                    try {
                        listener.onDeviceReport(event, device);
                    } catch (Exception e) {
                        UpDeviceApiLog.logger().info("UpDeviceReporter notifyDeviceChange exception event:{},deviceId:{},listener:{},exception:{}",
                                event, device.deviceId(), listener, e.getMessage());
                    }
                }
            }
        });
    }

    void notifyDeviceReceive(UpDevice device, String type, byte[] data) {
        // The receiver snapshot is taken here on the caller's thread, before call() is invoked.
        notifyDeviceReceive(device, type, data, getReceiverList());
    }

    void notifyDeviceReceive(UpDevice device, String type, byte[] data, List<UpDeviceReceiver> receivers) {
        call(new Action() {
            @Override
            public void run() throws Exception {
                if (receivers == null || receivers.isEmpty()) {
                    return;
                }
                for (UpDeviceReceiver receive : receivers) {
                    // There is no per-receiver catch, so an exception from one receiver ends the
                    // loop and later receivers miss this data.
                    receive.onDataReceived(device, type, data);
                }
            }
        });
    }

    void notifyDecodeResourceReceive(UpDevice device, String resource, String payload) {
        notifyDecodeResourceReceive(device, resource, payload, getReceiverList());
    }

    void notifyDecodeResourceReceive(UpDevice device, String resource, String payload, List<UpDeviceReceiver> receivers) {
        call(new Action() {
            @Override
            public void run() throws Exception {
                if (receivers == null || receivers.isEmpty()) {
                    return;
                }
                for (UpDeviceReceiver receive : receivers) {
                    // As with raw data, a receiver that throws stops delivery to the rest of the
                    // list.
                    receive.onDecodeResourceReceived(device, resource, payload);
                }
            }
        });
    }
}
