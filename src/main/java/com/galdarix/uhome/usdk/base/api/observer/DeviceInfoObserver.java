package com.galdarix.uhome.usdk.base.api.observer;

/**
 * Told that some part of a device's information changed; code says which part (e.g. 3001 for
 * the quick-connect information).
 */
public interface DeviceInfoObserver {
    void onChanged(int code);
}
