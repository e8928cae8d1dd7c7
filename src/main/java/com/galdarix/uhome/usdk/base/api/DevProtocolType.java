package com.galdarix.uhome.usdk.base.api;

/**
 * Device-level protocol of a device.
 */
public enum DevProtocolType {
    DEV_PROT_STD,
    DEV_PROT_EPP,
    DEV_PROT_BT_EPP
}
