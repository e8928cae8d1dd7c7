package com.galdarix.uhome.uAnalytics;

/**
 * Log level of the analytics SDK, set through AnalysisConfig.Builder.logLevel or MobEvent.setLogLevel.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR
}
