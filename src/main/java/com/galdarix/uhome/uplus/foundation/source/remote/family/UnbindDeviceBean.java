/*
 * Pairs a family ID with a list of UnbindDeviceIdBean entries through getters and setters.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import java.util.List;

public class UnbindDeviceBean {
    private String familyId;
    private List<UnbindDeviceIdBean> deviceids;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public List<UnbindDeviceIdBean> getDeviceids() {
        return deviceids;
    }

    public void setDeviceids(List<UnbindDeviceIdBean> deviceids) {
        this.deviceids = deviceids;
    }

    /**
     * Prints familyId unquoted and the list through its own toString, which for standard lists
     * calls each entry's toString. A null list prints as null.
     */
    @Override
    public String toString() {
        return "UnbindDeviceBean{" +
                "familyId = " + familyId +
                ", deviceids = " + deviceids +
                '}';
    }
}
