/*
 * Carries an application id and an agree value with plain accessors and no checks.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * Answers an application to join a family.
 */
public class AcceptJoinFamilyReqBody {
    private String applicationId;
    /**
     * Held as a String rather than a boolean, so any text, including null, passes through
     * unchanged.
     */
    private String agree;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getAgree() {
        return agree;
    }

    public void setAgree(String agree) {
        this.agree = agree;
    }
}
