/*
 * Pairs a new family's name with one ShareDeviceInfoBean for the device to share.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * Creates a family and shares a device into it.
 */
public class CreateFamilyAndShareDeviceReqBody {
    private String familyName;
    /**
     * Type defined elsewhere in the package; it is null until setShareDeviceInfo is called.
     */
    private ShareDeviceInfoBean shareDeviceInfo;

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public ShareDeviceInfoBean getShareDeviceInfo() {
        return shareDeviceInfo;
    }

    public void setShareDeviceInfo(ShareDeviceInfoBean shareDeviceInfo) {
        this.shareDeviceInfo = shareDeviceInfo;
    }
}
