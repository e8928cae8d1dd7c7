/*
 * Holds one log entry as seven values that the constructor fixes and getters read back; there are
 * no setters. Nothing is checked, so the level or any of the strings may be null.
 */
package com.galdarix.uhome.uplog.core.model;

import com.galdarix.uhome.uplog.core.UpLogLevel;

/**
 * 一条日志。
 */
public class LogMessageModel {
    private final String timeStamp;
    private final UpLogLevel level;
    private final String tag;
    private final boolean testMode;
    private final String logMsg;
    private final String sessionId;
    private final String userId;

    /**
     * Values are stored as given, with no copy or null check. Session id and user id are both
     * strings and sit next to each other, so callers must keep them in this order.
     */
    public LogMessageModel(String timeStamp, UpLogLevel level, String tag, boolean testMode,
                           String logMsg, String sessionId, String userId) {
        this.timeStamp = timeStamp;
        this.level = level;
        this.tag = tag;
        this.testMode = testMode;
        this.logMsg = logMsg;
        this.sessionId = sessionId;
        this.userId = userId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public UpLogLevel getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    public boolean getTestMode() {
        return testMode;
    }

    public String getLogMsg() {
        return logMsg;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }
}
