package com.galdarix.uhome.usdk.base.ev;

/**
 * Where {@link EventRouter} delivers an event: the SDK pool, the main thread, or the posting
 * thread.
 */
public enum ThreadMode {
    POOL,
    MAIN,
    CURRENT
}
