/*
 * Request body for renaming a device. Besides the device id and the old and new names, it carries
 * the family id, prodNo and deviceNetType. Each field has a plain getter and setter and stays null
 * until set.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.device;

/**
 * Renames a device.
 */
public class ModifyDeviceNameReqBody {
    private String deviceId;
    /**
     * The old name is carried in the body alongside newName rather than looked up here, so the
     * caller supplies both.
     */
    private String oldName;
    private String newName;
    private String familyId;
    private String prodNo;
    private String deviceNetType;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOldName() {
        return oldName;
    }

    public void setOldName(String oldName) {
        this.oldName = oldName;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getProdNo() {
        return prodNo;
    }

    public void setProdNo(String prodNo) {
        this.prodNo = prodNo;
    }

    public String getDeviceNetType() {
        return deviceNetType;
    }

    public void setDeviceNetType(String deviceNetType) {
        this.deviceNetType = deviceNetType;
    }
}
