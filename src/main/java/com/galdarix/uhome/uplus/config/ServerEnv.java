package com.galdarix.uhome.uplus.config;

public enum ServerEnv {
    EV_SC("SHENGCHAN"),

    EV_YS("YANSHOU"),

    EV_LT("LIANTIAO"),

    EV_YZ("YANZHENG"),

    EV_UNKNOWN("UNKNOWN");

    private String type;

    ServerEnv(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
