/*
 * Mutable holder of two device lists, those a batch operation succeeded for and those it failed
 * for. Each list is null until its setter runs and is kept by reference as given, not copied.
 */
package com.galdarix.uhome.uplus.foundation.device;

import com.galdarix.uhome.uplus.foundation.entity.Device;

import java.util.List;

/**
 * The devices a batch operation succeeded and failed for.
 */
public class DeviceList {
    private List<Device> successList;
    private List<Device> failureList;

    public List<Device> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<Device> successList) {
        this.successList = successList;
    }

    public List<Device> getFailureList() {
        return failureList;
    }

    public void setFailureList(List<Device> failureList) {
        this.failureList = failureList;
    }

    @Override
    public String toString() {
        // Each list prints through its own toString, and an unset list prints as null.
        return "DeviceList{successList=" + successList + ", failureList=" + failureList + '}';
    }
}
