package com.galdarix.uhome.nfc.service.entity;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Data of the delete-device-register reply: whether the cloud removed the registration.
 */
public class UnRegisterDeviceResp {

    @JSONField(name = "deleteFlag")
    private boolean deleteFlag;

    public boolean isDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
}
