/*
 * Mutable holder of the resource module's start-up settings: the environment, the update interval
 * and a tracker, each stored and returned unchanged.
 */
package com.galdarix.uhome.uplus.kit.upluskit.upresource;

import com.galdarix.uhome.uplus.resource.UpResourceEnv;
import com.galdarix.uhome.uplus.resource.delegate.tracker.UpResourceTracker;

/**
 * 资源模块的初始化参数。
 */
public class UPlusKitResourceParam {

    private UpResourceEnv env;
    /**
     * No unit or range is checked here; left unset it stays 0.
     */
    private long interval;
    private UpResourceTracker tracker;

    public UpResourceEnv getEnv() {
        return env;
    }

    public void setEnv(UpResourceEnv env) {
        this.env = env;
    }

    /**
     * @return 资源自动更新的间隔。
     */
    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public UpResourceTracker getTracker() {
        return tracker;
    }

    public void setTracker(UpResourceTracker tracker) {
        this.tracker = tracker;
    }
}
