package com.galdarix.uhome.uplus.uptrace;

import com.galdarix.uhome.uplus.uptrace.util.UpTraceLog;

/**
 * Holds the trace module's manager and the user's privacy agreement, which turns the data
 * collection of the trace channel on or off.
 */
public class UpTraceInjection {

    private static final UpTraceInjection INSTANCE = new UpTraceInjection();

    private final UpTraceManager manager = new UpTraceManager();

    private volatile boolean privacyAgree;

    private UpTraceInjection() {
    }

    public static UpTraceInjection getInstance() {
        return INSTANCE;
    }

    public static UpTraceManager provideManager() {
        return INSTANCE.manager;
    }

    /**
     * Data is collected only after the user agreed to the privacy terms.
     */
    public void setPrivacyAgree(boolean agree) {
        privacyAgree = agree;
        UpTraceLog.logger().info("setPrivacyAgree {}", agree);
        if (agree) {
            UpEventTrace.enableDataCollect();
        } else {
            UpEventTrace.disableDataCollect();
        }
    }
}
