/*
 * Stand-in for the Realtek BLE mesh SDK (com.realsil.sdk, not served by any registry): RtkConfigure, the
 * SDK's settings (debug, log printing, log tag and level) built by its Builder.
 */
package com.realsil.sdk.core;

public final class RtkConfigure {
    final boolean debugEnabled;
    final boolean printLog;
    final String logTag;
    final int globalLogLevel;

    RtkConfigure(Builder builder) {
        debugEnabled = builder.debugEnabled;
        printLog = builder.printLog;
        logTag = builder.logTag;
        globalLogLevel = builder.globalLogLevel;
    }

    public static final class Builder {
        private boolean debugEnabled;
        private boolean printLog;
        private String logTag = "Realsil";
        private int globalLogLevel = 1;

        public Builder debugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        public Builder printLog(boolean printLog) {
            this.printLog = printLog;
            return this;
        }

        public Builder logTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Builder globalLogLevel(int globalLogLevel) {
            this.globalLogLevel = globalLogLevel;
            return this;
        }

        public RtkConfigure build() {
            return new RtkConfigure(this);
        }
    }
}
