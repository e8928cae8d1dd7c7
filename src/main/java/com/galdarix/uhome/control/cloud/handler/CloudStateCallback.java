/*
 * Receives cloud state changes; shouldHandle accepts every movement unless overridden.
 */
package com.galdarix.uhome.control.cloud.handler;

public interface CloudStateCallback {
    void onStateChanged(int status, int errorCode);

    default boolean shouldHandle(String movement) {
        return true;
    }
}
