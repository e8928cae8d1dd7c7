/*
 * Holds a device's identity and descriptive strings. Protocol and deviceId are fixed at
 * construction, and the other seven fields can be changed through setters. The interface accessors
 * simply forward to the getters. updateBaseInfo merges another record into this one only when both
 * share the same protocol and deviceId, and each field is overwritten only by a non-blank incoming
 * value, so a merge never clears existing data. equals and toString cover all nine fields.
 */
package com.galdarix.uhome.updevice.entity.impl;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;

import java.util.Objects;

public class DeviceBaseInfo implements UpDeviceBaseInfo {

    /**
     * Identity fields are final, so a record cannot be re-keyed; updateBaseInfo relies on them to
     * decide whether two records describe the same device.
     */
    private final String protocol;
    private final String deviceId;
    /**
     * Descriptive fields may be null; the two-argument constructor leaves all seven of them null.
     */
    private String typeId;
    private String typeName;
    private String typeCode;
    private String model;
    private String prodNo;
    private String parentId;
    private String subDevNo;


    /**
     * Creates a record that has only its identity; the descriptive fields are filled later through
     * setters or updateBaseInfo.
     */
    public DeviceBaseInfo(String protocol, String deviceId) {
        this(protocol, deviceId, null, null, null, null, null, null, null);
    }


    public DeviceBaseInfo(String protocol, String deviceId, String typeId, String typeName, String typeCode, String model, String prodNo, String parentId, String subDevNo) {
        this.protocol = protocol;
        this.deviceId = deviceId;
        this.typeId = typeId;
        this.typeName = typeName;
        this.typeCode = typeCode;
        this.model = model;
        this.prodNo = prodNo;
        this.parentId = parentId;
        this.subDevNo = subDevNo;
    }


    public String getProtocol() {
        return this.protocol;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProdNo() {
        return prodNo;
    }

    public void setProdNo(String prodNo) {
        this.prodNo = prodNo;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getSubDevNo() {
        return subDevNo;
    }

    public void setSubDevNo(String subDevNo) {
        this.subDevNo = subDevNo;
    }


    @Override
    public String protocol() {
        return this.getProtocol();
    }

    @Override
    public String deviceId() {
        return this.getDeviceId();
    }

    @Override
    public String typeId() {
        return this.getTypeId();
    }

    @Override
    public String typeName() {
        return this.getTypeName();
    }

    @Override
    public String typeCode() {
        return this.getTypeCode();
    }

    @Override
    public String model() {
        return this.getModel();
    }

    @Override
    public String prodNo() {
        return this.getProdNo();
    }

    @Override
    public String parentId() {
        return this.getParentId();
    }

    @Override
    public String subDevNo() {
        return this.getSubDevNo();
    }


    @Override
    public boolean updateBaseInfo(UpDeviceBaseInfo deviceBaseInfo) {

        // Returns false without changing anything for null or for this same instance, since there
        // is nothing to merge. It also returns false for a record with a different protocol or
        // deviceId. A true result means the identities matched, even if no field actually changed.
        if (deviceBaseInfo == null || this == deviceBaseInfo) {
            return false;
        }
        if (!UpDeviceHelper.equals(this.protocol(), deviceBaseInfo.protocol())) {
            return false;
        }
        if (!UpDeviceHelper.equals(this.deviceId(), deviceBaseInfo.deviceId())) {
            return false;
        }

        // Example: if the current model is "X1" and the incoming model is blank, X1 stays; an
        // incoming "X2" would replace it.
        this.updateTypeId(deviceBaseInfo.typeId());
        this.updateTypeName(deviceBaseInfo.typeName());
        this.updateModel(deviceBaseInfo.model());
        this.updateProdNo(deviceBaseInfo.prodNo());
        this.updateParentId(deviceBaseInfo.parentId());
        this.updateSubDevNo(deviceBaseInfo.subDevNo());

        return true;
    }

    /**
     * Each update method is a setter guarded by UpDeviceHelper.isNotBlank, so null or blank input
     * leaves the current value in place.
     */
    public void updateTypeId(String typeId) {
        if (UpDeviceHelper.isNotBlank(typeId)) {
            this.setTypeId(typeId);
        }
    }

    public void updateTypeName(String typeName) {
        if (UpDeviceHelper.isNotBlank(typeName)) {
            this.setTypeName(typeName);
        }
    }

    public void updateModel(String model) {
        if (UpDeviceHelper.isNotBlank(model)) {
            setModel(model);
        }
    }

    public void updateProdNo(String prodNo) {
        if (UpDeviceHelper.isNotBlank(prodNo)) {
            this.setProdNo(prodNo);
        }
    }

    public void updateParentId(String parentId) {
        if (UpDeviceHelper.isNotBlank(parentId)) {
            this.setParentId(parentId);
        }
    }

    public void updateSubDevNo(String subDevNo) {
        if (UpDeviceHelper.isNotBlank(subDevNo)) {
            this.setSubDevNo(subDevNo);
        }
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final DeviceBaseInfo that = (DeviceBaseInfo) obj;
        // Every field is compared, including the mutable ones, so changing a field through a
        // setter or a merge can change equality and the hash; a record used as a hash key must not
        // be modified while stored.
        return Objects.equals(this.protocol, that.protocol) &&
                Objects.equals(this.deviceId, that.deviceId) &&
                Objects.equals(this.typeId, that.typeId) &&
                Objects.equals(this.typeName, that.typeName) &&
                Objects.equals(this.typeCode, that.typeCode) &&
                Objects.equals(this.model, that.model) &&
                Objects.equals(this.prodNo, that.prodNo) &&
                Objects.equals(this.parentId, that.parentId) &&
                Objects.equals(this.subDevNo, that.subDevNo);
    }

    @Override
    public int hashCode() {
        // Protocol and deviceId are folded into one int before the rest are hashed; these two are
        // called directly, so hashing requires both to be non-null.
        return Objects.hash(
                this.protocol.hashCode() * 31 + this.deviceId.hashCode(),
                this.typeId,
                this.typeName,
                this.typeCode,
                this.model,
                this.prodNo,
                this.parentId,
                this.subDevNo);
    }

    @Override
    public String toString() {
        return "DeviceBaseInfo{" +
                "protocol='" + protocol + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", typeId='" + typeId + '\'' +
                ", typeName='" + typeName + '\'' +
                ", typeCode='" + typeCode + '\'' +
                ", model='" + model + '\'' +
                ", prodNo='" + prodNo + '\'' +
                ", parentId='" + parentId + '\'' +
                ", subDevNo='" + subDevNo + '\'' +
                '}';
    }

}
