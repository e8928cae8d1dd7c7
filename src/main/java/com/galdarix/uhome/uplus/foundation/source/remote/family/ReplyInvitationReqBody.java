/*
 * Answers one invitation, found by its code, with the name to join under and a yes or no.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * Answers an invitation into a family.
 */
public class ReplyInvitationReqBody {
    private String inviteCode;
    private String memberName;
    /**
     * Primitive, so it starts false; unless setAgree(true) is called the body sends false.
     */
    private boolean agree;

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public boolean isAgree() {
        return agree;
    }

    public void setAgree(boolean agree) {
        this.agree = agree;
    }
}
