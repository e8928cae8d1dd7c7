/*
 * Holds only a family id, which can be set through the constructor or the setter.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * Names a family.
 */
public class FamilyReqBody {
    /**
     * Leaves familyId null until setFamilyId is called.
     */
    public FamilyReqBody() {
    }

    public FamilyReqBody(String familyId) {
        this.familyId = familyId;
    }

    private String familyId;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }
}
