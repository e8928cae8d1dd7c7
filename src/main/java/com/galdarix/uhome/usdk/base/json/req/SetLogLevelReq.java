/*
 * Wraps one int log level as a request to the native core; protocol() returns the fixed name
 * set_log_level_req for this request type.
 */
package com.galdarix.uhome.usdk.base.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * Sets the log level of the native core.
 */
public class SetLogLevelReq extends BasicReq {

    /**
     * No range check is made here, so any int is passed on exactly as set.
     */
    @JSONField(name = "logLevel")
    private int logLevel;

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public String protocol() {
        return "set_log_level_req";
    }

    @Override
    public String toString() {
        return "SetLogLevelReq{logLevel=" + logLevel + '}';
    }
}
