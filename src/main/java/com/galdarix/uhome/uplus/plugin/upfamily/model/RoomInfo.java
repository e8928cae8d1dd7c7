/*
 * Plain data holder for one room's details within a family. It has eight String fields, each
 * filled by its own setter that stores the argument with no checks. Any field that is never set
 * stays null, and the class defines no getters.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.model;

public class RoomInfo {


    private String roomId;
    private String roomName;
    private String familyId;
    private String roomClass;
    private String roomLabel;
    private String roomLogo;
    private String sortCode;
    private String roomPicture;

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setRoomClass(String roomClass) {
        this.roomClass = roomClass;
    }

    public void setRoomLabel(String roomLabel) {
        this.roomLabel = roomLabel;
    }

    public void setRoomLogo(String roomLogo) {
        this.roomLogo = roomLogo;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    public void setRoomPicture(String roomPicture) {
        this.roomPicture = roomPicture;
    }
}
