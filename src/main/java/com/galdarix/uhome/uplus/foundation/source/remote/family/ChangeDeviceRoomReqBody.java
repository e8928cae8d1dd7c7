/*
 * Names a family, a target room by both name and id, and a list of FamilyDeviceHandle entries for
 * the devices to move.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import java.util.List;

/**
 * Moves devices to another room.
 */
public class ChangeDeviceRoomReqBody {
    private String familyId;
    /**
     * newRoom and newRoomId are stored independently; nothing here keeps the name and the id
     * consistent.
     */
    private String newRoom;
    private String newRoomId;
    /**
     * Stored by reference, not copied, so the list the caller passes is the same list later read
     * back.
     */
    private List<FamilyDeviceHandle> deviceIds;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getNewRoom() {
        return newRoom;
    }

    public void setNewRoom(String newRoom) {
        this.newRoom = newRoom;
    }

    public String getNewRoomId() {
        return newRoomId;
    }

    public void setNewRoomId(String newRoomId) {
        this.newRoomId = newRoomId;
    }

    public List<FamilyDeviceHandle> getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(List<FamilyDeviceHandle> deviceIds) {
        this.deviceIds = deviceIds;
    }
}
