/*
 * Holds one floor's fields, copied from FloorInfo by FamilyPluginHelper.toFloorModels, together
 * with that floor's rooms as RoomInfo entries. It has setters only.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.model;

import java.util.List;

/**
 * A floor of the family with its rooms, in the family models.
 */
public class FloorInfoModel {
    private String floorId;
    private String floorName;
    /**
     * A string copied unparsed; this class does no sorting by it, so list order is whatever
     * toFloorModels received.
     */
    private String floorOrderId;
    private String floorClass;
    private String floorLabel;
    private String floorLogo;
    private String floorPicture;
    private String floorCreateTime;
    /**
     * toFloorModels sets this to an empty list, never null, when the floor has no rooms. The
     * RoomInfo entries it builds carry a null familyId.
     */
    private List<RoomInfo> rooms;

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public void setFloorOrderId(String floorOrderId) {
        this.floorOrderId = floorOrderId;
    }

    public void setFloorClass(String floorClass) {
        this.floorClass = floorClass;
    }

    public void setFloorLabel(String floorLabel) {
        this.floorLabel = floorLabel;
    }

    public void setFloorLogo(String floorLogo) {
        this.floorLogo = floorLogo;
    }

    public void setFloorPicture(String floorPicture) {
        this.floorPicture = floorPicture;
    }

    public void setFloorCreateTime(String floorCreateTime) {
        this.floorCreateTime = floorCreateTime;
    }

    public void setRooms(List<RoomInfo> rooms) {
        this.rooms = rooms;
    }
}
