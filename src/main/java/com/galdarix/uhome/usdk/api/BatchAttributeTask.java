/*
 * Holds one batch write of device arguments as a ConditionalTask with a timeout and description.
 * checkCondition asks uSDKDevice whether the control device may still be used for this device, and
 * run sends the arguments through that control device. The result comes back through a
 * BatchAttributeCallback built from this task.
 */
package com.galdarix.uhome.usdk.api;

import app.alarm.AbsControlDevice;
import app.report.ConditionalTask;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.ICallback;

import java.util.List;

public class BatchAttributeTask extends ConditionalTask {

    /**
     * Fields are package-private and final so BatchAttributeCallback can read them after run
     * returns; the constructor does not check them for null.
     */
    final uSDKDevice device;
    final AbsControlDevice controlDevice;

    final String deviceId;
    final List<DeviceArgument> arguments;
    final int count;
    final Trace trace;
    final ICallback<Void> callback;

    public BatchAttributeTask(uSDKDevice device, long timeoutMillis, String description, AbsControlDevice controlDevice,
        String deviceId, List<DeviceArgument> arguments, int count, Trace trace, ICallback<Void> callback
    ) {
        super(timeoutMillis, description);
        this.device = device;
        this.controlDevice = controlDevice;
        this.deviceId = deviceId;
        this.arguments = arguments;
        this.count = count;
        this.trace = trace;
        this.callback = callback;
    }

    @Override
    public boolean checkCondition() {
        // Delegates the whole check to uSDKDevice, so this task adds no rule of its own.
        return uSDKDevice.accessCheckControlDevice(device, controlDevice);
    }

    @Override
    public void run() {
        // The fifth argument is passed as null.
        controlDevice.executeOperation(deviceId, arguments, count, trace, null, new BatchAttributeCallback(BatchAttributeTask.this));
    }
}
