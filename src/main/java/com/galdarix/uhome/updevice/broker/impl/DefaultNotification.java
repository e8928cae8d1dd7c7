/*
 * Wraps each event in one task passed to UpDeviceNotifier.call, and that task loops over the given
 * list; the list is read when the task runs, and the detect and report listeners in this package
 * hand in fresh copies.
 */
package com.galdarix.uhome.updevice.broker.impl;

import com.galdarix.uhome.updevice.common.UpDeviceNotifier;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.uSDKDeviceWrapper;
import com.galdarix.uhome.updevice.toolkit.UpDeviceDetectListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceReportListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitState;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 中间人的通知：把工具的上报交给给定的监听器，在通知线程上逐个调用。
 */
class DefaultNotification extends UpDeviceNotifier {

    DefaultNotification(UpDeviceScheduler scheduler) {
        super(scheduler);
    }

    void notifyToolkitStateChange(String protocol, UpDeviceToolkitState state, List<UpDeviceToolkitListener> listeners) {
        // Unlike notifyReport, this always schedules a task, even for an empty list.
        call(() -> {
            // If one listener throws, the loop ends and later listeners miss this event.
            for (UpDeviceToolkitListener listener : listeners) {
                listener.onStateChange(protocol, state);
            }
        });
    }

    void notifyDetect(List<UpDeviceDetectListener> listeners, Consumer<UpDeviceDetectListener> event) {
        // Each listener gets the same event action; the action, not this method, picks which
        // callback runs.
        call(() -> {
            for (UpDeviceDetectListener listener : listeners) {
                event.accept(listener);
            }
        });
    }

    void notifyAttributesChange(UpDeviceBaseInfo baseInfo, List<UpDeviceAttribute> attributes, List<UpDeviceReportListener> listeners) {
        // Goes through notifyReport, so a null or empty list schedules nothing.
        notifyReport(listeners, listener -> listener.onAttributesChange(baseInfo, attributes));
    }

    void notifyUSDKDeviceWrapperDataChange(UpDeviceBaseInfo baseInfo, uSDKDeviceWrapper wrapper, List<UpDeviceReportListener> listeners) {
        notifyReport(listeners, listener -> listener.onuSDKDeviceDataChange(baseInfo, wrapper));
    }

    /**
     * A null or empty listener list notifies nobody.
     */
    void notifyReport(List<UpDeviceReportListener> listeners, Consumer<UpDeviceReportListener> report) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        // The list is read only when the task runs, after this method has returned.
        call(() -> {
            for (UpDeviceReportListener listener : listeners) {
                report.accept(listener);
            }
        });
    }
}
