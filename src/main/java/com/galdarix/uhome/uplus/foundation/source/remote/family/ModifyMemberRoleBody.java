/*
 * Holds the three strings of a request that sets one member's role in one family: the family id,
 * the member id and the new role. Each stays null until its setter runs.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * Changes the role of a family member.
 */
public class ModifyMemberRoleBody {
    private String familyId;
    private String memberId;
    private String memberRole;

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

    public String getMemberRole() {
        return memberRole;
    }

    public void setMemberRole(String memberRole) {
        this.memberRole = memberRole;
    }
}
