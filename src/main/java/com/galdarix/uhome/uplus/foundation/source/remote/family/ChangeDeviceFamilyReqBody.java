/*
 * Names a source family, a target family and a list of FamilyDeviceHandle entries for the devices
 * to move.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import java.util.List;

/**
 * Moves devices to another family.
 */
public class ChangeDeviceFamilyReqBody {
    private String oldFamilyId;
    private String newFamilyId;
    /**
     * Holds FamilyDeviceHandle objects, not plain id strings; the setter stores the caller's list
     * itself, so later changes to that list show through the getter.
     */
    private List<FamilyDeviceHandle> deviceIds;

    public String getOldFamilyId() {
        return oldFamilyId;
    }

    public void setOldFamilyId(String oldFamilyId) {
        this.oldFamilyId = oldFamilyId;
    }

    public String getNewFamilyId() {
        return newFamilyId;
    }

    public void setNewFamilyId(String newFamilyId) {
        this.newFamilyId = newFamilyId;
    }

    public List<FamilyDeviceHandle> getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(List<FamilyDeviceHandle> deviceIds) {
        this.deviceIds = deviceIds;
    }
}
