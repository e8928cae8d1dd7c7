/*
 * Names a family, a member in it and the member's new type, with a constructor that sets only the
 * family id.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * Changes the type of a family member.
 */
public class FamilyMemberTypeModifyReqBody {
    public FamilyMemberTypeModifyReqBody() {
    }

    /**
     * memberId and memberType must still be set afterwards; memberType stays 0 otherwise.
     */
    public FamilyMemberTypeModifyReqBody(String familyId) {
        this.familyId = familyId;
    }

    private String familyId;
    private String memberId;
    /**
     * Primitive int, so an unset type cannot be told apart from an explicit 0.
     */
    private int memberType;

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

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }
}
