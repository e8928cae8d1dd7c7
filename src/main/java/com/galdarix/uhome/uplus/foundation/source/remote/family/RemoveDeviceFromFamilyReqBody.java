/*
 * Pairs one family id with the list of device entries to take out of that family.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import java.util.List;

/**
 * Removes devices from a family.
 */
public class RemoveDeviceFromFamilyReqBody {
    private String familyId;
    /**
     * Each entry is a full RemoveFamilyDeviceHandle, not a bare id. The setter keeps the list
     * reference, so later changes to that list show in the body.
     */
    private List<RemoveFamilyDeviceHandle> deviceIds;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public List<RemoveFamilyDeviceHandle> getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(List<RemoveFamilyDeviceHandle> deviceIds) {
        this.deviceIds = deviceIds;
    }
}
