/*
 * Holds six mutable fields for a device rename request, each read and written only through its own
 * getter and setter, with no validation and no checks between fields.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.device;

/**
 * Renames a device after the name check.
 */
public class UpdateAndCheckDeviceNameReqBody {
    private String deviceId;
    private String deviceName;
    /**
     * Kept apart from deviceName; nothing here compares the two or requires them to differ.
     */
    private String oldDeviceName;
    private String familyId;
    private String type;
    /**
     * Primitive boolean, so it reads false unless setCheckLevel2(true) is called, while the String
     * fields read null when unset.
     */
    private boolean checkLevel2;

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

    public String getOldDeviceName() {
        return oldDeviceName;
    }

    public void setOldDeviceName(String oldDeviceName) {
        this.oldDeviceName = oldDeviceName;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCheckLevel2() {
        return checkLevel2;
    }

    public void setCheckLevel2(boolean checkLevel2) {
        this.checkLevel2 = checkLevel2;
    }
}
