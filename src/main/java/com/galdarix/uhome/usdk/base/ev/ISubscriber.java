package com.galdarix.uhome.usdk.base.ev;

/**
 * Receives the events posted through {@link EventRouter}.
 */
public interface ISubscriber {
    void onEvent(Event event);
}
