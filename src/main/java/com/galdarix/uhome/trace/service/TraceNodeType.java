package com.galdarix.uhome.trace.service;

/**
 * Step of a call a trace node marks: client send/receive, server receive/send, or a diagnostic
 * (DI) record.
 */
public enum TraceNodeType {
    CS,
    CR,
    SR,
    SS,
    DI
}
