/*
 * Result of a board firmware check: whether an upgrade is needed, the current and newest versions
 * with the newest version's description, the model and a timeout interval. All values are fixed by
 * the constructor.
 */
package com.galdarix.uhome.updevice.entity.impl;

/**
 * 底板固件的升级信息。
 */
public class DeviceFotaInfo {

    /**
     * When false, the version fields describe the firmware as it is and no upgrade is called for.
     */
    private final boolean needFota;
    private final String currentVersion;
    private final String newestVersion;
    private final String newestVersionDescription;
    private final String model;
    private final int timeoutInterval;

    public DeviceFotaInfo(boolean needFota, String currentVersion, String newestVersion,
                          String newestVersionDescription, String model, int timeoutInterval) {
        this.needFota = needFota;
        this.currentVersion = currentVersion;
        this.newestVersion = newestVersion;
        this.newestVersionDescription = newestVersionDescription;
        this.model = model;
        this.timeoutInterval = timeoutInterval;
    }

    public boolean isNeedFota() {
        return needFota;
    }

    public String currentVersion() {
        return currentVersion;
    }

    public String newestVersion() {
        return newestVersion;
    }

    public String newestVersionDescription() {
        return newestVersionDescription;
    }

    public String model() {
        return model;
    }

    public int timeoutInterval() {
        return timeoutInterval;
    }

    @Override
    public String toString() {
        // The string form leaves out newestVersionDescription and shows only the short fields.
        return "DeviceFotaInfo{needFota=" + needFota + ", currentVersion='" + currentVersion
                + "', newestVersion='" + newestVersion + "', model='" + model + "', timeoutInterval=" + timeoutInterval + "}";
    }
}
