/*
 * Holds the target family, the invited user's id, a nickname, a member role and a member type.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * Invites a user into a family.
 */
public class InviteMemberReqBody {
    private String familyId;
    private String userId;
    private String nickname;
    /**
     * memberRole is free text while memberType is an int, so the two are set separately and
     * nothing here keeps them consistent.
     */
    private String memberRole;
    /**
     * Reads 0 when unset, like the int field of the same name in FamilyMemberTypeModifyReqBody.
     */
    private int memberType;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMemberRole() {
        return memberRole;
    }

    public void setMemberRole(String memberRole) {
        this.memberRole = memberRole;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }
}
