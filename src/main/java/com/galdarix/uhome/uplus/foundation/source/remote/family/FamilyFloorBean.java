/*
 * Models one floor with its id, order, class, label, logo, picture, creation time and a list of
 * FamilyRoomBean rooms; it is the element type of FamilyBean's floor list.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import java.util.List;

/**
 * A floor of a family and its rooms.
 */
public class FamilyFloorBean {
    private String floorId;
    private String floorName;
    /**
     * A String, so sorting floors by it in natural String order compares character by character;
     * for example "10" sorts before "9".
     */
    private String floorOrderId;
    /**
     * Has no counterpart in CreateFloorReqBody or EditFloorReqBody.
     */
    private String floorClass;
    private String floorLabel;
    private String floorLogo;
    private String floorPicture;
    /**
     * Kept as raw text; nothing here parses it into a date.
     */
    private String floorCreateTime;
    /**
     * Stored by reference and null when unset; FamilyRoomBean is defined elsewhere in the package.
     */
    private List<FamilyRoomBean> rooms;

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getFloorOrderId() {
        return floorOrderId;
    }

    public void setFloorOrderId(String floorOrderId) {
        this.floorOrderId = floorOrderId;
    }

    public String getFloorClass() {
        return floorClass;
    }

    public void setFloorClass(String floorClass) {
        this.floorClass = floorClass;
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

    public String getFloorCreateTime() {
        return floorCreateTime;
    }

    public void setFloorCreateTime(String floorCreateTime) {
        this.floorCreateTime = floorCreateTime;
    }

    public List<FamilyRoomBean> getRooms() {
        return rooms;
    }

    public void setRooms(List<FamilyRoomBean> rooms) {
        this.rooms = rooms;
    }
}
