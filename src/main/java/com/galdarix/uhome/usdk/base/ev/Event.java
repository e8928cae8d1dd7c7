package com.galdarix.uhome.usdk.base.ev;

/**
 * An event posted through {@link EventRouter}; subscribers tell events apart by their class.
 */
public abstract class Event {
}
