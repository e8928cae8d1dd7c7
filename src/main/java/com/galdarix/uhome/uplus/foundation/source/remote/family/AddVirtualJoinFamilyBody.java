/*
 * Holds a family id, a member id and a member name; unlike AddFamilyMemberReqBody it names the
 * person by memberId rather than userId.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * Adds a virtual member to a family.
 */
public class AddVirtualJoinFamilyBody {
    private String familyId;
    /**
     * Starts null; nothing in this class generates or checks the id.
     */
    private String memberId;
    private String memberName;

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

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }
}
