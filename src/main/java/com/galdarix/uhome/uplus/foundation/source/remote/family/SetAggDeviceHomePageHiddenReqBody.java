/*
 * Public request fields for a family and two string arrays, filled by the constructor.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

public class SetAggDeviceHomePageHiddenReqBody {

    public String familyId;
    public String[] devicesDisplayed;
    public String[] devicesHidden;

    /**
     * Stores both arrays by reference; nothing checks that an entry appears in only one of them.
     */
    public SetAggDeviceHomePageHiddenReqBody(String familyId, String[] devicesDisplayed, String[] devicesHidden) {
        this.familyId = familyId;
        this.devicesDisplayed = devicesDisplayed;
        this.devicesHidden = devicesHidden;
    }
}
