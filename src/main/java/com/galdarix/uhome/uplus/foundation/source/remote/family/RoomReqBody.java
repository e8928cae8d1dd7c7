/*
 * Carries the fields to change for one room: name, class, label, logo and image. The
 * three-argument constructor fills only the ids, so a caller sets the rest through setters before
 * sending.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * Names a room (family, floor or room id, class) and its new values.
 */
public class RoomReqBody {
    /**
     * Leaves every field null; callers fill the ids and values through setters.
     */
    public RoomReqBody() {
    }

    /**
     * Sets only the identifying ids; roomName, roomClass, roomLabel, roomLogo and roomImage stay
     * null until set.
     */
    public RoomReqBody(String familyId, String floorId, String roomId) {
        this.familyId = familyId;
        this.floorId = floorId;
        this.roomId = roomId;
    }

    /**
     * Declared after the constructors. In Java that has no effect, since these fields have no
     * initializers and already hold null before any constructor body runs.
     */
    private String familyId;
    private String floorId;
    private String roomId;
    private String roomName;
    private String roomClass;
    private String roomLabel;
    private String roomLogo;
    private String roomImage;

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

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomClass() {
        return roomClass;
    }

    public void setRoomClass(String roomClass) {
        this.roomClass = roomClass;
    }

    public String getRoomLabel() {
        return roomLabel;
    }

    public void setRoomLabel(String roomLabel) {
        this.roomLabel = roomLabel;
    }

    public String getRoomLogo() {
        return roomLogo;
    }

    public void setRoomLogo(String roomLogo) {
        this.roomLogo = roomLogo;
    }

    public String getRoomImage() {
        return roomImage;
    }

    public void setRoomImage(String roomImage) {
        this.roomImage = roomImage;
    }
}
