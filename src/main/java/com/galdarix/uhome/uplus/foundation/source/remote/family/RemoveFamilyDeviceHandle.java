/*
 * Describes one device entry of RemoveDeviceFromFamilyReqBody by id, name, network type and room.
 * All four are plain strings that stay null until set.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * A device removed from a family.
 */
public class RemoveFamilyDeviceHandle {
    private String deviceId;
    private String deviceName;
    /**
     * Held as free text; nothing in this class limits it to a known set of network types.
     */
    private String deviceNetType;
    private String room;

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

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }
}
