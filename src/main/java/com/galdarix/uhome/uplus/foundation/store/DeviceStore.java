package com.galdarix.uhome.uplus.foundation.store;

/**
 * Device-list state of the store: whether the list shown is a pre-refresh (cached) one.
 */
public interface DeviceStore {
    boolean isInPreRefreshDeviceList();

    void setIsInPreRefreshDeviceList(boolean isInPreRefreshDeviceList);
}
