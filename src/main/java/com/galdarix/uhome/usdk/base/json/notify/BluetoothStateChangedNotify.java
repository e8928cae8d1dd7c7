/*
 * Carries the raw "state" value of a Bluetooth switch notification and names
 * BluetoothStateChangedNotifyHandler to act on it.
 */
package com.galdarix.uhome.usdk.base.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.BluetoothStateChangedNotifyHandler;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * The phone's Bluetooth was switched on or off (state as BluetoothAdapter reports it).
 */
public class BluetoothStateChangedNotify extends BasicNotify {

    /**
     * Stored as sent, with no range check made here.
     */
    @JSONField(name = "state")
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Builds a new handler on every call, so each notification gets its own handler instance.
     */
    @Override
    public NotifyHandler getNotifyHandler() {
        return new BluetoothStateChangedNotifyHandler();
    }

    @Override
    public String toString() {
        return "BluetoothStateChangedNotify{state=" + state + '}';
    }
}
