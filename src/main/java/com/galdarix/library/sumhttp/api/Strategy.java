package com.galdarix.library.sumhttp.api;

/**
 * The configuration strategy in force: the configuration mode and its timeout in seconds.
 */
public class Strategy {

    private final ConfigMode mode;
    private final int timeout;

    public Strategy(ConfigMode mode, int timeout) {
        this.mode = mode;
        this.timeout = timeout;
    }

    public ConfigMode getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return "Strategy{mode=" + mode + ", timeout=" + timeout + '}';
    }
}
