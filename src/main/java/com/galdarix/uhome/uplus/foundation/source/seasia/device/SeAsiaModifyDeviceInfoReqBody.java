/*
 * Write-only request body for the rename call: four string fields with setters and no getters. Any
 * field left unset stays null.
 */
package com.galdarix.uhome.uplus.foundation.source.seasia.device;

/**
 * Renames a device.
 */
public class SeAsiaModifyDeviceInfoReqBody {
    private String deviceId;
    private String deviceName;
    private String typeId;
    private String familyId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }
}
