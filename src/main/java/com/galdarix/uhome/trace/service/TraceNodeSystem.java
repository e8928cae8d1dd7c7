package com.galdarix.uhome.trace.service;

/**
 * Which side recorded a trace node: the app, the SDK, the embedded SDK, or a device module.
 */
public enum TraceNodeSystem {
    APP,
    USDK,
    ESSDK,
    MODULE
}
