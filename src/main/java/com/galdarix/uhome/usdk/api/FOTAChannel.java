/*
 * Lists the update channel values NULL, WIFI and BLE.
 */
package com.galdarix.uhome.usdk.api;

public enum FOTAChannel {
    NULL, WIFI, BLE
}
