/*
 * Holds one write of a single named attribute value as a ConditionalTask. run prepares a traced
 * DeviceAttribute when a trace is present, then calls writeAttribute on the control device. A
 * SingleAttributeCallback receives the result and caches that attribute on success.
 */
package com.galdarix.uhome.usdk.api;

import app.alarm.AbsControlDevice;
import app.report.ConditionalTask;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.ICallback;

public class SingleAttributeTask extends ConditionalTask {

    final uSDKDevice device;
    final Trace trace;
    final String attrName;
    final String value;
    final AbsControlDevice controlDevice;
    final int commandCode;
    final ICallback<Void> callback;

    public SingleAttributeTask(uSDKDevice device, long timeoutMillis, String description, Trace trace, String attrName,
        String value, AbsControlDevice controlDevice, int commandCode, ICallback<Void> callback
    ) {
        super(timeoutMillis, description);
        this.device = device;
        this.trace = trace;
        this.attrName = attrName;
        this.value = value;
        this.controlDevice = controlDevice;
        this.commandCode = commandCode;
        this.callback = callback;
    }

    @Override
    public boolean checkCondition() {
        return uSDKDevice.accessCheckControlDevice(device, controlDevice);
    }

    @Override
    public void run() {
        // Stays null when there is no trace, so the callback then caches nothing.
        DeviceAttribute attribute = null;

        try {
            // The cached attribute gets this trace id as its opSn and a timestamp taken before the
            // write is sent.
            if (trace != null) {
                attribute = new DeviceAttribute(attrName, value);
                attribute.setOpSn(trace.getTraceId());
                attribute.setTimeStamp(System.currentTimeMillis());
            }

        } catch (IllegalArgumentException | NullPointerException e) {
            // If the attribute cannot be built from this name and value, the write still goes
            // ahead without a cache entry.
            attribute = null;
        }

        // The raw attrName and value are sent whether or not the attribute could be built.
        controlDevice.writeAttribute(attrName, value, commandCode, trace, new SingleAttributeCallback(SingleAttributeTask.this, attribute));
    }
}
