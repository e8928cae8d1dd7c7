/*
 * Holds three integer fields of a configuration result, each bound by @JSONField to a JSON key of
 * the same name.
 */
package com.galdarix.uhome.config.entity;

import com.galdarix.library.json.annotation.JSONField;

public class ConfigResult {

    @JSONField(name = "configMode")
    private int configMode;

    @JSONField(name = "lastMatch")
    private int lastMatch;

    @JSONField(name = "lastErr")
    private int lastErr;

    /**
     * Delegates to the three-argument constructor with zeros, giving the same state as
     * createDefault.
     */
    public ConfigResult() {
        this(0,0,0);
    }

    public static ConfigResult createDefault() {
        return new ConfigResult(0, 0, 0);
    }

    public int getConfigMode() {
        return configMode;
    }

    public int getLastErr() {
        return lastErr;
    }

    public int getLastMatch() {
        return lastMatch;
    }

    public void setConfigMode(int configMode) {
        this.configMode = configMode;
    }

    public void setLastErr(int lastErr) {
        this.lastErr = lastErr;
    }

    public void setLastMatch(int lastMatch) {
        this.lastMatch = lastMatch;
    }

    /**
     * Stores the values as given. There is no range check, so any int is accepted.
     */
    public ConfigResult(int configMode, int lastMatch, int lastErr) {
        this.configMode = configMode;
        this.lastMatch = lastMatch;
        this.lastErr = lastErr;
    }
}
