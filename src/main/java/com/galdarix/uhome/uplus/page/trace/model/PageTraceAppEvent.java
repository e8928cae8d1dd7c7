/*
 * Lifecycle events of a page, each mapped to a fixed int code from 0 to 3 that getType returns.
 */
package com.galdarix.uhome.uplus.page.trace.model;

/**
 * 页面生命周期事件。
 */
public enum PageTraceAppEvent {
    CREATE(0), APPEAR(1), DISAPPEAR(2), DESTROY(3);

    private final int type;

    PageTraceAppEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
