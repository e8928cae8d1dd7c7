/*
 * Names the two device pairing modes, soft AP and BLE, each tied to the string the cloud uses for
 * it; modeOfValue matches that string ignoring case and returns null when no mode matches.
 */
package com.galdarix.library.sumhttp.api;

import com.galdarix.library.common.util.StringUtil;

/**
 * 设备配网模式
 */
public enum ConfigMode {

    SOFT_AP("softap"), BLE("ble"); //String表示云端的配网模式

    private final String value;

    private ConfigMode(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static ConfigMode modeOfValue(String value) {
        ConfigMode[] configModes = ConfigMode.values();
        for (ConfigMode configMode : configModes) {
            if (StringUtil.equalsIgnoreCase(configMode.value, value)) {
                return configMode;
            }
        }
        return null;
    }
}
