package com.galdarix.uhome.usdk.base.event;

/**
 * Receives the packets (JSON responses and notifications) that a native library sends up.
 */
public interface IPackageReceive {
    void onReceive(String packet);
}
