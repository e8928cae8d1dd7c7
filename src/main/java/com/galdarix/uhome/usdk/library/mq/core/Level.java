package com.galdarix.uhome.usdk.library.mq.core;

/**
 * How busy the bus is, by the number of ready messages: from count on a level applies.
 */
public enum Level {
    IDLE(0),
    BUSY(10),
    CRAZY(50);

    public final int count;

    Level(int count) {
        this.count = count;
    }

    /**
     * The level of a queue holding size ready messages.
     */
    public static Level level(int size) {
        Level result = IDLE;
        for (Level l : values()) {
            if (size >= l.count) {
                result = l;
            }
        }
        return result;
    }

    /**
     * The next busier level; CRAZY stays CRAZY.
     */
    public static Level up(Level level) {
        Level[] all = values();
        return all[Math.min(level.ordinal() + 1, all.length - 1)];
    }

    /**
     * The next calmer level; IDLE stays IDLE.
     */
    public static Level down(Level level) {
        return values()[Math.max(level.ordinal() - 1, 0)];
    }
}
