/*
 * Holds a family id, a user id and a member name for one member addition; every field starts null
 * and changes only through its setter.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * Adds a member to a family directly.
 */
public class AddFamilyMemberReqBody {
    private String familyId;
    private String userId;
    /**
     * No length or emptiness check is made, so an empty or null name is stored as given.
     */
    private String memberName;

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

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }
}
