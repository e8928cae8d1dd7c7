/*
 * Ordered log levels, each with an integer value for storage and conversion back.
 */
package com.galdarix.uhome.uplog.core;

/**
 * 日志等级，由低到高。NONE 表示不输出任何日志。
 */
public enum UpLogLevel {
    TRACE(0),
    DEBUG(1),
    INFO(2),
    WARN(3),
    ERROR(4),
    NONE(5);

    private final int value;

    UpLogLevel(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * 由保存的整数值还原等级；没有对应等级时返回 null。
     */
    public static UpLogLevel valueToLevel(int value) {
        // Linear scan over the six levels. Any value outside 0 to 5 returns null, so callers must
        // handle null.
        for (UpLogLevel level : values()) {
            if (level.value == value) {
                return level;
            }
        }
        return null;
    }
}
