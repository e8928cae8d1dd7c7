package com.galdarix.uhome.trace.event;

import android.content.Context;

import com.galdarix.uhome.uAnalytics.MobEvent;

import java.util.HashMap;

/**
 * Hands the SDK's trace events to the analytics SDK: MobEvent.onTraceEvent, the way in it keeps
 * for the trace library.
 */
public class EventHandler extends MobEvent {

    private static final EventHandler INSTANCE = new EventHandler();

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
        onTraceEvent(context, event, values);
        return true;
    }
}
