/*
 * Links one device to its owner, family, user and floor through seven string fields that are set
 * and read with plain accessors. equals and hashCode cover all seven fields, while toString leaves
 * out ownerPhone.
 */
package com.galdarix.uhome.updevice.model;

import java.util.Objects;

/**
 * 设备与用户家庭、空间关系
 **/
public class DeviceRelation {
    /**
     * All fields start null and accept any string. No method here checks that the floor id, order
     * id and name agree with each other.
     */
    private String ownerId;
    private String ownerPhone;
    private String familyId;
    private String ucUserId;
    private String deviceFloorId;
    private String deviceFloorOrderId;
    private String deviceFloorName;

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }

    public String getDeviceFloorId() {
        return deviceFloorId;
    }

    public void setDeviceFloorId(String deviceFloorId) {
        this.deviceFloorId = deviceFloorId;
    }

    public String getDeviceFloorOrderId() {
        return deviceFloorOrderId;
    }

    public void setDeviceFloorOrderId(String deviceFloorOrderId) {
        this.deviceFloorOrderId = deviceFloorOrderId;
    }

    public String getDeviceFloorName() {
        return deviceFloorName;
    }

    public void setDeviceFloorName(String deviceFloorName) {
        this.deviceFloorName = deviceFloorName;
    }

    public String getUcUserId() {
        return ucUserId;
    }

    public void setUcUserId(String ucUserId) {
        this.ucUserId = ucUserId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The exact-class check keeps subclass instances from equalling this one, and a null
        // argument returns false before the cast.
        if (obj == null || getClass() != obj.getClass()) return false;
        DeviceRelation that = (DeviceRelation) obj;
        // Each field is compared with Objects.equals, so two relations whose familyId is null in
        // both still match. ownerPhone takes part here even though toString hides it.
        return Objects.equals(ownerId, that.ownerId) && Objects.equals(ownerPhone, that.ownerPhone) && Objects.equals(familyId, that.familyId) && Objects.equals(ucUserId, that.ucUserId) && Objects.equals(deviceFloorId, that.deviceFloorId) && Objects.equals(deviceFloorOrderId, that.deviceFloorOrderId) && Objects.equals(deviceFloorName, that.deviceFloorName);
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, so equal relations always share a hash code.
        return Objects.hash(ownerId, ownerPhone, familyId, ucUserId, deviceFloorId, deviceFloorOrderId, deviceFloorName);
    }

    @Override
    public String toString() {
        // ownerPhone is not printed. Two relations that differ only in phone, one null and one
        // set, print identical text, yet equals returns false.
        return "DeviceRelation{" +
                "ownerId='" + ownerId + '\'' +
                ", familyId='" + familyId + '\'' +
                ", ucUserId='" + ucUserId + '\'' +
                ", deviceFloorId='" + deviceFloorId + '\'' +
                ", deviceFloorOrderId='" + deviceFloorOrderId + '\'' +
                ", deviceFloorName='" + deviceFloorName + '\'' +
                '}';
    }
}
