package com.galdarix.uhome.usdk.base.api;

/**
 * State of a scanner.
 */
public enum ScanState {
    Started,
    Stopped,
    Pause
}
