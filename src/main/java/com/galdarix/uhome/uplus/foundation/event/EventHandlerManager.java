package com.galdarix.uhome.uplus.foundation.event;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each event to the handlers registered for it and remembers which events were sent since
 * the last reset.
 */
public class EventHandlerManager {

    public interface EventHandler {
        void handle(Event event);
    }

    private final Map<Event, List<EventHandler>> handlers = new ConcurrentHashMap<>();
    private final Set<Event> notified = ConcurrentHashMap.newKeySet();

    public void register(Event event, EventHandler handler) {
        handlers.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(handler);
    }

    public void sendEvent(Event event) {
        notified.add(event);
        List<EventHandler> list = handlers.get(event);
        if (list != null) {
            for (EventHandler handler : list) {
                handler.handle(event);
            }
        }
    }

    /**
     * Whether the event was sent since the last reset.
     */
    public boolean isNotified(Event event) {
        return notified.contains(event);
    }

    public void reset() {
        notified.clear();
    }
}
