/*
 * Adapts the member details from the rust.userdomain.model package to MemberInfo, for both family
 * members and the family owner. fromRustMemberInfo returns null for null input and otherwise
 * copies each field, and several field names differ between the two models.
 */
package com.galdarix.uhome.uplus.foundation.strategy.family;

import com.galdarix.uhome.uplus.foundation.family.MemberInfo;

/**
 * 家庭成员信息
 *
 */
public class RustMemberInfoImpl implements MemberInfo {

    /**
     * Filled from the source's getIotUserId, not from getUcUserId, which goes into ucUserId.
     */
    private String userId;

    private String name;

    private String avatar;

    private String mobile;

    /**
     * A primitive field, so getVirtualUserFlag never returns null.
     */
    private boolean virtualUserFlag;

    private String ucUserId;

    private String hostUserId;

    private String birthday;

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    @Override
    public boolean getVirtualUserFlag() {
        return virtualUserFlag;
    }

    @Override
    public String getUcUserId() {
        return ucUserId;
    }

    @Override
    public String getHostUserId() {
        return hostUserId;
    }

    @Override
    public String getBirthday() {
        return birthday;
    }

    public static MemberInfo fromRustMemberInfo(com.galdarix.uhome.uplus.rust.userdomain.model.MemberInfo info) {
        if (info == null) {
            return null;
        }
        RustMemberInfoImpl memberInfo = new RustMemberInfoImpl();
        memberInfo.userId = info.getIotUserId();
        memberInfo.name = info.getName();
        // Avatar, mobile and birthday come from the source's getUserAvatar, getUserMobile and
        // getUserBirthday.
        memberInfo.avatar = info.getUserAvatar();
        memberInfo.mobile = info.getUserMobile();
        memberInfo.virtualUserFlag = info.isVirtualMember();
        memberInfo.ucUserId = info.getUcUserId();
        memberInfo.hostUserId = info.getHostUserId();
        memberInfo.birthday = info.getUserBirthday();
        return memberInfo;
    }

}
