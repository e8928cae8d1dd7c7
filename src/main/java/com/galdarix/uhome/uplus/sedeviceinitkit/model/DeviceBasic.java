/*
 * Holds a device's basic details as a mutable bean: display and product-type names, position and
 * room, online flag, parent and sub-device links, role fields and bind time. Fields start as null
 * or false and change only through their setters. Each getter returns the stored value unchanged,
 * except getBindTime, which turns null into an empty string. toString puts most fields into one
 * line of text.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit.model;

public class DeviceBasic {

    private String displayName;
    private String apptypeName;
    private String position;
    private String roomId;
    private boolean online;
    /**
     * The setter stores the caller's array reference and the getter returns that same reference,
     * so changing its elements elsewhere also changes this object's sub-device list.
     */
    private String[] subDevIds;

    private String parentId;
    private String deviceRole; // 设备角色
    private String deviceRoleType; // 设备角色类型
    private String apptypeCode; //  产品类型编码
    private String bindTime;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String[] getSubDevIds() {
        return subDevIds;
    }

    public void setSubDevIds(String[] subDevIds) {
        this.subDevIds = subDevIds;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getDeviceRole() {
        return deviceRole;
    }

    public void setDeviceRole(String deviceRole) {
        this.deviceRole = deviceRole;
    }

    public String getDeviceRoleType() {
        return deviceRoleType;
    }

    public void setDeviceRoleType(String deviceRoleType) {
        this.deviceRoleType = deviceRoleType;
    }

    public String getApptypeName() {
        return apptypeName;
    }

    public void setApptypeName(String apptypeName) {
        this.apptypeName = apptypeName;
    }

    public String getApptypeCode() {
        return apptypeCode;
    }

    public void setApptypeCode(String apptypeCode) {
        this.apptypeCode = apptypeCode;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Callers of this getter never see null, because an unset bind time reads as "". toString
     * reads the raw field instead, so it still prints null.
     */
    public String getBindTime() {
        return bindTime == null ? "":bindTime;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    @Override
    public String toString() {
        // apptypeCode is left out of this text. subDevIds is joined by string concatenation, which
        // gives the array's default identity form, not the IDs it holds.
        return "DeviceBasic{" +
                "displayName='" + displayName + '\'' +
                ", apptypeName='" + apptypeName + '\'' +
                ", position='" + position + '\'' +
                ", roomId='" + roomId + '\'' +
                ", online=" + online +
                "', subDevIds=" + subDevIds +
                "', parentId=" + parentId +
                "', deviceRole=" + deviceRole +
                "', deviceRoleType=" + deviceRoleType +
                ", bindTime=" + bindTime +
                '}';
    }
}
