/*
 * Pairs a family id with a member id; both are Strings that start null.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * Removes a member from a family.
 */
public class DeleteMemberBody {
    private String familyId;
    /**
     * Not checked against familyId or any member list here.
     */
    private String memberId;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
