/*
 * Holds the list of events for one device, takes the device id and module from BasicDeviceNotify,
 * and names DeviceEventHandler as its handler.
 */
package com.galdarix.uhome.control.base.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.Event;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;

import app.listener.DeviceEventHandler;

import java.util.List;

/**
 * Events reported by a device.
 */
public class DeviceEventNotify extends BasicDeviceNotify {

    @JSONField(name = "events")
    private List<Event> events;

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        // Creates a new DeviceEventHandler on each call instead of reusing one.
        return new DeviceEventHandler();
    }

    @Override
    public String toString() {
        return "DeviceEventNotify{" +
                super.toString() +
                ", events=" + events +
                '}';
    }
}
