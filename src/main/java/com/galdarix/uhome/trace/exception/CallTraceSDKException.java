package com.galdarix.uhome.trace.exception;

/**
 * The trace SDK refused a node (tracing off, no trace, or an invalid node).
 */
public class CallTraceSDKException extends Exception {

    public CallTraceSDKException(String message) {
        super(message);
    }
}
