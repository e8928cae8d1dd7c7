/*
 * Pairs a family id with a user id and offers both a no-argument constructor and one that sets
 * both fields at once.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * Names a family and a user of it.
 */
public class FamilyAndUserReqBody {
    /**
     * Leaves both fields null, for callers that fill them through the setters.
     */
    public FamilyAndUserReqBody() {
    }

    /**
     * Arguments are stored as given, and null is accepted.
     */
    public FamilyAndUserReqBody(String familyId, String userId) {
        this.familyId = familyId;
        this.userId = userId;
    }

    private String familyId;
    private String userId;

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
}
