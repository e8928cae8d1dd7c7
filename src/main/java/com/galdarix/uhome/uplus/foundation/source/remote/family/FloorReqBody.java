/*
 * Pairs a family id with a floor id; both are Strings that start null and are not checked against
 * each other.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * Names a floor of a family.
 */
public class FloorReqBody {
    private String familyId;
    private String floorId;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }
}
