package com.galdarix.uhome.usdk.base.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the callbacks that arrive while one operation is in flight: the operation opens the
 * brake, later callers only add their callback, and at the end all targets get the same result.
 */
public class EventBrake<T> {

    private final List<T> targets = new ArrayList<>();
    private boolean braking;

    public synchronized boolean isBraking() {
        return braking;
    }

    public synchronized void add(T target) {
        if (target != null && !targets.contains(target)) {
            targets.add(target);
        }
    }

    public synchronized void open() {
        braking = true;
    }

    public synchronized void close() {
        braking = false;
    }

    public synchronized void reset() {
        targets.clear();
    }

    public synchronized T getFirst() {
        return targets.isEmpty() ? null : targets.get(0);
    }

    public synchronized List<T> getTargets() {
        return new ArrayList<>(targets);
    }
}
