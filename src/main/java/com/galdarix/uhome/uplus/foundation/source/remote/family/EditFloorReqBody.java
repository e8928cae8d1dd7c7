/*
 * Holds a floor id together with the same six fields as CreateFloorReqBody, so an edit names both
 * the family and the floor.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * Edits a floor.
 */
public class EditFloorReqBody {
    private String familyId;
    /**
     * The one field CreateFloorReqBody lacks; otherwise the two classes carry the same fields
     * under the same names.
     */
    private String floorId;
    /**
     * Every field, including this one, is a String that stays null when not set; this class makes
     * no distinction between an unset field and one set to null.
     */
    private String floorOrderId;
    private String floorName;
    private String floorLabel;
    private String floorLogo;
    private String floorPicture;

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
