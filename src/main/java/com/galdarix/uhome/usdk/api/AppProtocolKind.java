/*
 * Pairs each of the app's two device-protocol choices with an AppProtocolType. Both lookups fall
 * back to APP_PROT_SIXID when the lookup fails.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.api.AppProtocolType;

/**
 * APP操作设备的协议枚举
 */
public enum AppProtocolKind {

    APP_PROT_STD(AppProtocolType.APP_PROT_STD), APP_PROT_SIXID(AppProtocolType.APP_PROT_SIXID);


    public AppProtocolType protocolType;


    AppProtocolKind(AppProtocolType protocolType) {
        this.protocolType = protocolType;
    }

    /**
     * A null or unknown name makes valueOf throw, so the result is APP_PROT_SIXID.
     */
    public static AppProtocolKind fromName(String name) {
        try {
            return valueOf(name);
        } catch (Exception e) {
            return APP_PROT_SIXID;
        }
    }

    /**
     * Ordinal 0 gives APP_PROT_STD and 1 gives APP_PROT_SIXID; a negative or larger index falls
     * back to APP_PROT_SIXID.
     */
    public static AppProtocolKind fromOrdinal(int ordinal) {
        try {
            return values()[ordinal];
        } catch (Exception e) {
            return APP_PROT_SIXID;
        }
    }
}
