/*
 * Holds a member's user fields, copied from MemberInfo by FamilyPluginHelper.convertMember. It is
 * only created when the member has a MemberInfo.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.model;

/**
 * A member's user data in the family models.
 */
public class MemberDetail {
    private String userId;
    private String name;
    private String avatarUrl;
    private String mobile;
    /**
     * A primitive boolean, so it stays false unless set.
     */
    private boolean virtualUserFlag;
    private String ucUserId;
    private String hostUserId;
    /**
     * Stored exactly as MemberInfo supplies it, with no date parsing.
     */
    private String birthday;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setVirtualUserFlag(boolean virtualUserFlag) {
        this.virtualUserFlag = virtualUserFlag;
    }

    public void setUcUserId(String ucUserId) {
        this.ucUserId = ucUserId;
    }

    public void setHostUserId(String hostUserId) {
        this.hostUserId = hostUserId;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
