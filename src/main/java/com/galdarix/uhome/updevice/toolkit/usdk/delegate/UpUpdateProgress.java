/*
 * Immutable router-switch progress step, holding an integer state and its text description. Both
 * are fixed at construction.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 切换路由器的进度。
 */
public class UpUpdateProgress {

    private final int state;
    private final String stateDescription;

    public UpUpdateProgress(int state, String stateDescription) {
        this.state = state;
        this.stateDescription = stateDescription;
    }

    public int getState() {
        return state;
    }

    public String getStateDescription() {
        return stateDescription;
    }
}
