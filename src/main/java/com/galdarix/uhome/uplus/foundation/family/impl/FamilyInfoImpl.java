/*
 * A mutable holder behind the FamilyInfo interface: each setter stores its argument as given, and
 * the matching getter returns that same reference with no copying or checks, so lists handed in or
 * out stay shared with the caller. Only two getters derive anything: isDefaultFamily turns an
 * unset defaultFamily into false, while getDefaultFamily returns the raw Boolean, and
 * getFirstMember reads the head of the member list or gives null when there is none. Fields keep
 * Java defaults (null, or false for the primitive flag) until their setter is called.
 */
package com.galdarix.uhome.uplus.foundation.family.impl;

import com.galdarix.uhome.uplus.foundation.family.FamilyInfo;
import com.galdarix.uhome.uplus.foundation.family.FamilyLocation;
import com.galdarix.uhome.uplus.foundation.family.FamilyMember;
import com.galdarix.uhome.uplus.foundation.family.FloorInfo;
import com.galdarix.uhome.uplus.foundation.family.MemberInfo;
import com.galdarix.uhome.uplus.foundation.object.Obj;

import java.util.List;

/**
 * 功能描述：对外的家庭信息实现类
 */

public class FamilyInfoImpl extends Obj implements FamilyInfo {

    /**
     * Boxed so that "never set" (null) can be told apart from an explicit false; getDefaultFamily
     * exposes the null and isDefaultFamily hides it.
     */
    private Boolean defaultFamily;//是否是默认家
    /**
     * Held by reference from setMemberList; getFirstMember depends on the order it was given in.
     */
    private List<FamilyMember> memberList;//成员列表
    private String createTime;//创建时间
    private String familyId;//家庭id
    private String familyName;//家庭名
    private String familyPosition;//家庭位置 图片角标
    private FamilyLocation familyLocation;//所在地
    private MemberInfo owner;//家庭所有者
    private String appId;//App Id
    /**
     * As a primitive it reads false until setLocationChangeFlag is called, whatever the server
     * default is.
     */
    private boolean locationChangeFlag;//位置权限变更标志 默认
                                        //true切换家庭重新更新定位权限
    private List<FloorInfo> floorList;//楼层信息
    private String inviteCode;//家庭邀请码
    /**
     * Kept apart from owner: neither setter updates the other, so the two can disagree if only one
     * is set.
     */
    private String ownerId;
    /**
     * Held and returned as an unparsed String, so any number conversion is left to callers.
     */
    private String familyDeviceCount;//家庭下设备数

    @Override
    public String getCreateTime() {
        return createTime;
    }

    @Override
    public String getFamilyId() {
        return familyId;
    }

    @Override
    public String getFamilyName() {
        return familyName;
    }

    @Override
    public String getFamilyPosition() {
        return familyPosition;
    }

    @Override
    public FamilyLocation getFamilyLocation() {
        return familyLocation;
    }

    @Override
    public List<FamilyMember> getMemberList() {
        return memberList;
    }

    @Override
    public MemberInfo getOwner() {
        return owner;
    }

    @Override
    public boolean isLocationChangeFlag() {
        return locationChangeFlag;
    }

    @Override
    public boolean isDefaultFamily() {
        // Null-safe unboxing: after setDefaultFamily(null) or with no call at all this gives
        // false, where unboxing the field directly would throw a NullPointerException.
        return defaultFamily != null? defaultFamily:false;
    }

    @Override
    public String getAppId() {
        return this.appId;
    }

    @Override
    public Boolean getDefaultFamily() {
        // May return null; a caller that unboxes the result needs the same check isDefaultFamily
        // does.
        return this.defaultFamily;
    }

    @Override
    public FamilyMember getFirstMember() {
        // A null or empty list yields null rather than an exception, so callers must check the
        // result before use.
        if (memberList == null || memberList.size() == 0)
            return null;

        if (memberList.size() == 1)
            return memberList.get(0);

        // Otherwise the element at index 0, in whatever order the list was set.
        return memberList.get(0);
    }


    @Override
    public List<FloorInfo> getFloorList() {
        return floorList;
    }

    @Override
    public String getInviteCode() {
        return inviteCode;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setFamilyPosition(String familyPosition) {
        this.familyPosition = familyPosition;
    }

    public void setFamilyLocation(FamilyLocation familyLocation) {
        this.familyLocation = familyLocation;
    }

    public void setMemberList(List<FamilyMember> memberList) {
        // No copy is made, so later changes to the caller's list show up in getMemberList and
        // getFirstMember.
        this.memberList = memberList;
    }

    public void setOwner(MemberInfo owner) {
        this.owner = owner;
    }

    public void setLocationChangeFlag(boolean locationChangeFlag) {
        this.locationChangeFlag = locationChangeFlag;
    }

    public void setDefaultFamily(Boolean defaultFamily) {
        this.defaultFamily = defaultFamily;
    }

    public void setFloorList(List<FloorInfo> floorList) {
        this.floorList = floorList;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    @Override
    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public String getFamilyDeviceCount() {
        return familyDeviceCount;
    }

    public void setFamilyDeviceCount(String familyDeviceCount) {
        this.familyDeviceCount = familyDeviceCount;
    }
}
