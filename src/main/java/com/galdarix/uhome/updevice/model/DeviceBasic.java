/*
 * Mutable record of a device's basic attributes: name, room, online flag, parent and sub-device
 * links, role, network, aggregate and group types, type id, bind time and a sort code. Setters
 * store what they are given. DeviceInfo.setBasic copies most getter results into its extras map,
 * so these getters decide what those extras hold. equals and hashCode cover all seventeen fields
 * and treat the sub-device array by its contents rather than its identity.
 */
package com.galdarix.uhome.updevice.model;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;


public class DeviceBasic {

    private String displayName;
    private String apptypeName;
    private String position;
    private String apptypeCode;
    private String roomId;
    /**
     * Defaults to false until setOnline is called.
     */
    private boolean online;
    /**
     * The setter keeps the caller's array and the getter hands out that same reference. Changes
     * made through either side show up in this record and in its equals and hashCode results.
     */
    private String[] subDevIds;
    private String parentId;
    private String deviceRole;
    private String deviceRoleType;
    private String deviceNetType;
    private String deviceAggregateType;
    private String deviceGroupId;
    private String deviceGroupType;
    private String typeId;
    /**
     * May be null. equals and hashCode use this raw field, so a record with a null bind time and
     * one with "" are unequal, even though getBindTime returns "" for both.
     */
    private String bindTime;
    private int attachmentSortCode;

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

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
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

    public String getBindTime() {
        // Never returns null, so DeviceInfo.setBasic stores "" under its bind time key when none
        // was set.
        return bindTime == null ? "" : bindTime;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public String getDeviceNetType() {
        return deviceNetType;
    }

    public void setDeviceNetType(String deviceNetType) {
        this.deviceNetType = deviceNetType;
    }

    public String getDeviceAggregateType() {
        return deviceAggregateType;
    }

    public void setDeviceAggregateType(String deviceAggregateType) {
        this.deviceAggregateType = deviceAggregateType;
    }

    public String getDeviceGroupId() {
        return deviceGroupId;
    }

    public void setDeviceGroupId(String deviceGroupId) {
        this.deviceGroupId = deviceGroupId;
    }

    public String getDeviceGroupType() {
        return deviceGroupType;
    }

    public void setDeviceGroupType(String deviceGroupType) {
        this.deviceGroupType = deviceGroupType;
    }

    public int getAttachmentSortCode() {
        return attachmentSortCode;
    }

    public void setAttachmentSortCode(int attachmentSortCode) {
        this.attachmentSortCode = attachmentSortCode;
    }

    @Override
    public String toString() {
        // subDevIds is joined as an array reference, so the text shows the array's type and
        // identity hash rather than its ids.
        return "DeviceBasic{" +
                "displayName='" + displayName + '\'' +
                ", apptypeCode='" + apptypeCode + '\'' +
                ", apptypeName='" + apptypeName + '\'' +
                ", position='" + position + '\'' +
                ", roomId='" + roomId + '\'' +
                ", online=" + online + '\'' +
                ", subDevIds=" + subDevIds + '\'' +
                ", parentId=" + parentId + '\'' +
                ", deviceRole=" + deviceRole + '\'' +
                ", deviceRoleType=" + deviceRoleType +
                ", deviceNetType=" + deviceNetType +
                ", deviceAggregateType=" + deviceAggregateType +
                ", deviceGroupId=" + deviceGroupId +
                ", deviceGroupType=" + deviceGroupType +
                ", typeId=" + typeId +
                ", bindTime=" + bindTime +
                ", attachmentSortCode =" + attachmentSortCode +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DeviceBasic other = (DeviceBasic) obj;

        // Objects.equals treats two nulls as equal. Objects.deepEquals compares the arrays element
        // by element in order, so {"a","b"} and {"b","a"} are not equal here.
        return online == other.online && attachmentSortCode == other.attachmentSortCode
                && Objects.equals(displayName, other.displayName)
                && Objects.equals(apptypeName, other.apptypeName)
                && Objects.equals(apptypeCode, other.apptypeCode)
                && Objects.equals(position, other.position)
                && Objects.equals(roomId, other.roomId)
                && Objects.deepEquals(subDevIds, other.subDevIds)
                && Objects.equals(parentId, other.parentId)
                && Objects.equals(deviceRole, other.deviceRole)
                && Objects.equals(deviceRoleType, other.deviceRoleType)
                && Objects.equals(deviceNetType, other.deviceNetType)
                && Objects.equals(deviceAggregateType, other.deviceAggregateType)
                && Objects.equals(deviceGroupId, other.deviceGroupId)
                && Objects.equals(deviceGroupType, other.deviceGroupType)
                && Objects.equals(typeId, other.typeId)
                && Objects.equals(bindTime, other.bindTime);
    }

    /**
     * Sorts a copy of the stored array, so the record and anyone holding the array from
     * getSubDevIds keep their order. Null ids sort first.
     */
    @Override
    public int hashCode() {
        String[] sortedIds = subDevIds == null ? null : subDevIds.clone();
        // A null or empty array needs no sort. Arrays.hashCode gives 0 for null and 1 for an empty
        // array, so those two cases still hash apart.
        if (sortedIds != null && sortedIds.length > 0) {
            Arrays.sort(sortedIds, Comparator.nullsFirst(Comparator.naturalOrder()));
        }

        // Passing the array's content hash rather than the array itself ties the result to the
        // ids, not to the array instance. Because the ids are sorted first, {"b","a"} and
        // {"a","b"} hash alike while equals tells them apart, which the hash contract allows.
        // Equal records always have equal arrays and so equal hashes.
        return Objects.hash(displayName, apptypeName, apptypeCode, position, roomId, online,
                Arrays.hashCode(sortedIds), parentId, deviceRole, deviceRoleType, deviceNetType,
                deviceAggregateType, deviceGroupId, deviceGroupType, typeId, bindTime,
                attachmentSortCode);
    }
}
