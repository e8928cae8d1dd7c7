package com.galdarix.library.sumhttp.bean;

/**
 * A device's upgrade status as the FOTA report sends it (base64 of its JSON). Times are
 * milliseconds since the epoch; the timeout is in minutes.
 */
public class UpgradeStatusReport {

    public String deviceId;
    public String resCode;
    public String status;
    public String fwId;
    public String upgradeType;
    public String timeout;
    public long tsStart;
    public long tsCurrent;
    public String traceId;
    public Module module;

    /**
     * The part of the device that was upgraded.
     */
    public static class Module {
        public String type;
        public String id;
    }
}
