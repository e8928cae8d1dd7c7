/*
 * Server environments, each constant holding the type string that getType returns; the constructor
 * sets it once and nothing changes it.
 */
package com.galdarix.uhome.uplus.config;

public enum ServerEnv {
    EV_SC("SHENGCHAN"),

    EV_YS("YANSHOU"),

    EV_LT("LIANTIAO"),

    EV_YZ("YANZHENG"),

    SE_ASIA_SC("SE_ASIA_SHENGCHAN"),

    SE_ASIA_YS("SE_ASIA_YANSHOU"),

    SE_ASIA_LT("SE_ASIA_LIANTIAO"),

    EV_UNKNOWN("UNKNOWN");

    private String type;

    ServerEnv(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
