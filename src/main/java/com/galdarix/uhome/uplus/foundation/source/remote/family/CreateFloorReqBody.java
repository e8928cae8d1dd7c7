/*
 * Holds the six String attributes of a new floor, including the family it belongs to; each is set
 * independently and none is checked.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * Creates a floor.
 */
public class CreateFloorReqBody {
    private String familyId;
    /**
     * Kept as a String, so any ordering it implies is neither parsed nor enforced here.
     */
    private String floorOrderId;
    private String floorName;
    /**
     * floorLabel, floorLogo and floorPicture share names with fields of FamilyFloorBean and
     * EditFloorReqBody, so values can be copied across by matching getters and setters.
     */
    private String floorLabel;
    private String floorLogo;
    private String floorPicture;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getFloorOrderId() {
        return floorOrderId;
    }

    public void setFloorOrderId(String floorOrderId) {
        this.floorOrderId = floorOrderId;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getFloorLabel() {
        return floorLabel;
    }

    public void setFloorLabel(String floorLabel) {
        this.floorLabel = floorLabel;
    }

    public String getFloorLogo() {
        return floorLogo;
    }

    public void setFloorLogo(String floorLogo) {
        this.floorLogo = floorLogo;
    }

    public String getFloorPicture() {
        return floorPicture;
    }

    public void setFloorPicture(String floorPicture) {
        this.floorPicture = floorPicture;
    }
}
