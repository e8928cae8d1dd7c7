// Stand-in for the hand-off of the SDK's trace events to the analytics uploader
// (com.galdarix.uhome.analytics, which sends them to the analytics cloud and is not in the build
// yet): it keeps the events in memory, in order, so the trace can be followed and checked.
package com.galdarix.uhome.trace.event;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventHandler {

    private static final int MAX_EVENTS = 1000;

    private static final EventHandler INSTANCE = new EventHandler();

    private final List<Event> events = new ArrayList<>();

    /** One trace event as it was handed over. */
    public static final class Event {
        public final String name;
        public final HashMap<String, String> values;

        Event(String name, HashMap<String, String> values) {
            this.name = name;
            this.values = values;
        }
    }

    public static EventHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Takes one event (e.g. "bind", "op", "net") with its values; false when there is no context
     * to send it with.
     */
    public boolean sendEvent(Context context, String event, HashMap<String, String> values) {
        if (context == null || event == null || values == null) {
            return false;
        }
        synchronized (events) {
            if (events.size() == MAX_EVENTS) {
                events.remove(0);
            }
            events.add(new Event(event, new HashMap<>(values)));
        }
        return true;
    }

    /** The events handed over so far, oldest first. */
    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
