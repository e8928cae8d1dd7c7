package com.galdarix.uhome.usdk.base.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.event.IPackageReceive;

/**
 * Base of the Java faces of the SDK's native libraries. The library sends its packets (JSON
 * responses and notifications) up through {@link #onReceive(String)}, which hands them to the
 * receiver set by {@link #setUserPackageReceive}.
 */
public abstract class BaseNative {

    private volatile IPackageReceive mUserPackageReceive;

    public void setUserPackageReceive(IPackageReceive receive) {
        this.mUserPackageReceive = receive;
    }

    public IPackageReceive getUserPackageReceive() {
        return mUserPackageReceive;
    }

    /**
     * The log modules of this library's messages; a library overrides them with its own.
     */
    public String getLogMainModule() {
        return "BASE";
    }

    public String getLogSubModule() {
        return "JNI";
    }

    /**
     * Called by the native library with one packet.
     */
    public void onReceive(String packet) {
        IPackageReceive receive = mUserPackageReceive;
        if (receive == null) {
            uSDKLogger.w("%s drops packet, no receiver: %s", getClass().getSimpleName(), packet);
            return;
        }
        receive.onReceive(packet);
    }
}
