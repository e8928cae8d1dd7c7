/*
 * Holds one person's user id, name, avatar URL, mobile, birthday and three further ids or flags,
 * and is the type of FamilyBean's owner field.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * The person behind a family member, as the family server sends it.
 */
public class MemberBean {
    private String userId;
    private String name;
    private String avatarUrl;
    /**
     * Stored as given; this class does no formatting or masking.
     */
    private String mobile;
    /**
     * Primitive boolean, so it reads false unless set; its getter uses the get prefix, whereas
     * FamilyBean's boolean getter uses is.
     */
    private boolean virtualUserFlag;
    /**
     * ucUserId and hostUserId are kept separate from userId; nothing here links or checks them.
     */
    private String ucUserId;
    private String hostUserId;
    /**
     * Kept as a String, so no date format is imposed or checked here.
     */
    private String birthday;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean getVirtualUserFlag() {
        return virtualUserFlag;
    }

    public void setVirtualUserFlag(boolean virtualUserFlag) {
        this.virtualUserFlag = virtualUserFlag;
    }

    public String getUcUserId() {
        return ucUserId;
    }

    public void setUcUserId(String ucUserId) {
        this.ucUserId = ucUserId;
    }

    public String getHostUserId() {
        return hostUserId;
    }

    public void setHostUserId(String hostUserId) {
        this.hostUserId = hostUserId;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
