/*
 * Immutable answer of a board firmware check: whether an update is needed, the current and newest
 * versions, the description of the newest one, a model string and an integer timeout interval.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.model;

/**
 * Answer of a board FOTA check.
 */
public class DeviceCheckFotaInfo {
    private final boolean needFOTA;
    private final String currentVersion;
    private final String newestVersion;
    private final String newestVersionDescription;
    private final String model;
    /**
     * Stored as given with no range check, so zero or negative values pass through unchanged to
     * getTimeoutInterval.
     */
    private final int timeoutInterval;

    public DeviceCheckFotaInfo(boolean needFOTA, String currentVersion, String newestVersion,
                               String newestVersionDescription, String model, int timeoutInterval) {
        this.needFOTA = needFOTA;
        this.currentVersion = currentVersion;
        this.newestVersion = newestVersion;
        this.newestVersionDescription = newestVersionDescription;
        this.model = model;
        this.timeoutInterval = timeoutInterval;
    }

    public boolean isNeedFOTA() {
        return needFOTA;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getNewestVersion() {
        return newestVersion;
    }

    public String getNewestVersionDescription() {
        return newestVersionDescription;
    }

    public String getModel() {
        return model;
    }

    public int getTimeoutInterval() {
        return timeoutInterval;
    }
}
