/*
 * Describes one room as Gson-mapped fields with value semantics: equality, hashing and text output
 * all cover the same eight fields. Because every field has a setter, an instance's hash changes
 * whenever any field is set.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class FamilyRoomBean implements Serializable {

    @SerializedName("roomId")
    private String roomId;
    @SerializedName("roomName")
    private String roomName;
    /**
     * The Java name differs from the JSON key roomClass; renaming the field is harmless to the
     * mapping, but changing the annotation changes what is read and written.
     */
    @SerializedName("roomClass")
    private String roomType;
    @SerializedName("roomLabel")
    private String roomLabel;
    @SerializedName("roomLogo")
    private String roomLogo;
    @SerializedName("roomPicture")
    private String roomPicture;
    @SerializedName("createTime")
    private String createTime;
    @SerializedName("sortCode")
    private String sortCode;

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

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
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

    public String getRoomPicture() {
        return roomPicture;
    }

    public void setRoomPicture(String roomPicture) {
        this.roomPicture = roomPicture;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSortCode() {
        return sortCode;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    /**
     * Compares all eight fields with Objects.equals, so two nulls count as equal. The getClass
     * test means an instance of a subclass never equals a plain FamilyRoomBean.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        FamilyRoomBean that = (FamilyRoomBean) o;
        return Objects.equals(roomId, that.roomId) && Objects.equals(roomName, that.roomName) && Objects.equals(roomType, that.roomType) && Objects.equals(roomLabel, that.roomLabel) && Objects.equals(roomLogo, that.roomLogo) && Objects.equals(roomPicture, that.roomPicture) && Objects.equals(createTime, that.createTime) && Objects.equals(sortCode, that.sortCode);
    }

    /**
     * Folds the same eight fields as equals, in declaration order, with multiplier 31 and 0 for
     * null, so equal objects hash alike. With only sortCode set to "a" the result is 97; with only
     * createTime "a" it is 97 * 31 = 3007. A bean changed after being put in a HashSet or used as
     * a HashMap key may no longer be found.
     */
    @Override
    public int hashCode() {
        int result = Objects.hashCode(roomId);
        result = 31 * result + Objects.hashCode(roomName);
        result = 31 * result + Objects.hashCode(roomType);
        result = 31 * result + Objects.hashCode(roomLabel);
        result = 31 * result + Objects.hashCode(roomLogo);
        result = 31 * result + Objects.hashCode(roomPicture);
        result = 31 * result + Objects.hashCode(createTime);
        result = 31 * result + Objects.hashCode(sortCode);
        return result;
    }

    /**
     * Wraps every value in single quotes, so a null field prints as 'null', the same as the string
     * "null".
     */
    @Override
    public String toString() {
        return "FamilyRoomBean{" +
                "roomId='" + roomId + '\'' +
                ", roomName='" + roomName + '\'' +
                ", roomType='" + roomType + '\'' +
                ", roomLabel='" + roomLabel + '\'' +
                ", roomLogo='" + roomLogo + '\'' +
                ", roomPicture='" + roomPicture + '\'' +
                ", createTime='" + createTime + '\'' +
                ", sortCode='" + sortCode + '\'' +
                '}';
    }
}
