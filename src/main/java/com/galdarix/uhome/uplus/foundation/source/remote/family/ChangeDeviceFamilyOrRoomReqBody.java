/*
 * Carries the details for moving devices between families or rooms. The constructor fills every
 * value at once, and setters can change them later. No method checks or links the values.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import java.util.List;

public class ChangeDeviceFamilyOrRoomReqBody {

    private String oldFamilyId;
    private String newFamilyId;
    private String newRoomId;
    /**
     * Kept separately from newRoomId; nothing here makes the two agree.
     */
    private String newRoom;
    /**
     * Despite its name, holds FamilyDeviceHandle objects rather than ID strings, stored by
     * reference without copying.
     */
    private List<FamilyDeviceHandle> deviceIds;

    /**
     * Declaring this constructor removes Java's implicit no-argument one, so every direct creation
     * must supply all five values, nulls included.
     */
    public ChangeDeviceFamilyOrRoomReqBody(String oldFamilyId, String newFamilyId, String newRoomId, String newRoom, List<FamilyDeviceHandle> deviceIds) {
        this.oldFamilyId = oldFamilyId;
        this.newFamilyId = newFamilyId;
        this.newRoomId = newRoomId;
        this.newRoom = newRoom;
        this.deviceIds = deviceIds;
    }

    public List<FamilyDeviceHandle> getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(List<FamilyDeviceHandle> deviceIds) {
        this.deviceIds = deviceIds;
    }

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

    public String getNewRoomId() {
        return newRoomId;
    }

    public void setNewRoomId(String newRoomId) {
        this.newRoomId = newRoomId;
    }

    public String getNewRoom() {
        return newRoom;
    }

    public void setNewRoom(String newRoom) {
        this.newRoom = newRoom;
    }
}
