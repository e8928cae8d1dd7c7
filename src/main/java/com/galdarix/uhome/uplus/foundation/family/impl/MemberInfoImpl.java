/*
 * Mutable bean behind MemberInfo, filled through setters and read through the interface getters
 * with no check or conversion. Every field except the virtual-user flag is a string that stays
 * null until set. The flag is a primitive boolean, so it reads false until set.
 */
package com.galdarix.uhome.uplus.foundation.family.impl;

import com.galdarix.uhome.uplus.foundation.family.MemberInfo;

/**
 * The person behind a family member.
 */
public class MemberInfoImpl implements MemberInfo {
    private String userId;
    private String name;
    private String avatar;
    private String mobile;
    /**
     * Primitive, so an unset flag and an explicit false cannot be told apart.
     */
    private boolean virtualUserFlag;
    private String ucUserId;
    private String hostUserId;
    /**
     * Kept as the text it was set to; no date parsing or format check happens here.
     */
    private String birthday;

    @Override
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public boolean getVirtualUserFlag() {
        return virtualUserFlag;
    }

    public void setVirtualUserFlag(boolean virtualUserFlag) {
        this.virtualUserFlag = virtualUserFlag;
    }

    @Override
    public String getUcUserId() {
        return ucUserId;
    }

    public void setUcUserId(String ucUserId) {
        this.ucUserId = ucUserId;
    }

    @Override
    public String getHostUserId() {
        return hostUserId;
    }

    public void setHostUserId(String hostUserId) {
        this.hostUserId = hostUserId;
    }

    @Override
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
