package com.galdarix.uhome.usdk.api;

/**
 * Which step of a quick connect ran out of time: the user's authorization or the connection.
 */
public enum QCConnectTimeoutType {
    Authorize,
    Connect
}
