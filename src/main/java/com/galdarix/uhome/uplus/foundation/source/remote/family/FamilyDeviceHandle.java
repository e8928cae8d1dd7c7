/*
 * Describes one device by id, name, net type and parent id, with its current and previous room and
 * a reason code. The same type is used in the device lists of the change requests and in the
 * success and failure lists of FamilyDeviceHandlingRespBody.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * A device moved between families or rooms, and the outcome for it.
 */
public class FamilyDeviceHandle {
    private String deviceId;
    private String deviceName;
    private String deviceNetType;
    private String parentsDeviceId;
    /**
     * room holds a name only, while the previous room is kept both by name in oldRoom and by id in
     * oldRoomId.
     */
    private String room;
    private String oldRoom;
    private String oldRoomId;
    /**
     * A String code that is neither parsed nor checked here; like the other seven fields, it
     * starts null.
     */
    private String reasonCode;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceNetType() {
        return deviceNetType;
    }

    public void setDeviceNetType(String deviceNetType) {
        this.deviceNetType = deviceNetType;
    }

    public String getParentsDeviceId() {
        return parentsDeviceId;
    }

    public void setParentsDeviceId(String parentsDeviceId) {
        this.parentsDeviceId = parentsDeviceId;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getOldRoom() {
        return oldRoom;
    }

    public void setOldRoom(String oldRoom) {
        this.oldRoom = oldRoom;
    }

    public String getOldRoomId() {
        return oldRoomId;
    }

    public void setOldRoomId(String oldRoomId) {
        this.oldRoomId = oldRoomId;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }
}
