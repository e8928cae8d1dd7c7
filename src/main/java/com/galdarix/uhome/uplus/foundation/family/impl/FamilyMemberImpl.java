/*
 * A mutable record for one family member whose setters fill the fields read back by the
 * FamilyMember getters, plus a natural ordering by join time with the newest member first.
 * compareTo parses both join times with the pattern "yyyy-M-d H:mm:ss" and flips the usual sign,
 * so a sort using this ordering puts the latest joiner at the front. If either time cannot be
 * parsed, the pair counts as equal.
 */
package com.galdarix.uhome.uplus.foundation.family.impl;

import com.galdarix.uhome.uplus.foundation.family.FamilyMember;
import com.galdarix.uhome.uplus.foundation.family.MemberInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能描述：对外的家庭成员信息实现类
 */
public class FamilyMemberImpl implements FamilyMember {

    private String familyId;//家庭id
    private String joinTime;//加入家庭的时间
    private MemberInfo memberInfo;//成员信息
    private String memberName;
    /**
     * A primitive, so it is 0 until setSharedDeviceCount is called.
     */
    private int sharedDeviceCount;//成员共享的设备数量
    private String memberRole;

    /**
     * 成员类型
     * memberType = 1 管理员
     * memberType = 2 普通成员
     */
    private int memberType;

    @Override
    public String getFamilyId() {
        return familyId;
    }


    @Override
    public String getJoinTime() {
        return joinTime;
    }

    @Override
    public String getMemberName() {
        return memberName;
    }

    @Override
    public MemberInfo getMemberInfo() {
        return memberInfo;
    }

    @Override
    public int getSharedDeviceCount() {
        return sharedDeviceCount;
    }

    @Override
    public String getMemberRole() {
        return memberRole;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public void setMemberInfo(MemberInfo memberInfo) {
        this.memberInfo = memberInfo;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setSharedDeviceCount(int sharedDeviceCount) {
        this.sharedDeviceCount = sharedDeviceCount;
    }

    public void setMemberRole(String memberRole) {
        this.memberRole = memberRole;
    }

    @Override
    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    @Override
    public String toString() {
        // Lists every field for logging; memberInfo appears through its own toString.
        return "FamilyMemberImpl{" +
                "familyId='" + familyId + '\'' +
                ", joinTime='" + joinTime + '\'' +
                ", memberInfo=" + memberInfo +
                ", memberName='" + memberName + '\'' +
                ", sharedDeviceCount=" + sharedDeviceCount +
                ", memberRole='" + memberRole + '\'' +
                ", memberType='" + memberType + '\'' +
                '}';
    }

    /**
     * 按加入时间倒序比较，时间无法解析时视为相等
     */
    @Override
    public int compareTo(FamilyMember o) {
        // A new formatter is built on every call because SimpleDateFormat keeps internal state and
        // is not safe to share across threads. The single-letter M, d and H accept one or two
        // digits, so "2021-3-5 9:07:00" and "2021-03-05 09:07:00" parse to the same instant.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-M-d H:mm:ss");
        Date date1=null;
        Date date2=null;
        // Any exception from parsing either time, from this member or from o, makes the method
        // return 0 before the dates are compared.
        try {
            date1=sdf.parse(getJoinTime());
            date2=sdf.parse(o.getJoinTime());
        } catch (Exception e) {
            return 0;
        }

        // The sign is reversed to get newest first: if this joined at 2021-1-1 0:00:00 and o at
        // 2022-1-1 0:00:00, date1 is before date2, so the method returns 1 and this member sorts
        // after o.
        if (date1.before(date2))
            return 1;
        else if (date1.after(date2))
            return -1;
        else
            return 0;
    }
}
