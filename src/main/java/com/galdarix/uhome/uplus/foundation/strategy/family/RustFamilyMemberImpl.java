/*
 * Adapts a family member record from the rust.userdomain.model package to FamilyMember.
 * fromRustFamilyMemberInfo copies each field and converts the nested member details through
 * RustMemberInfoImpl. fromRustFamilyMemberInfos maps a whole list with it and keeps the order.
 * Members compare by join time, which is parsed from text with the pattern yyyy-M-d H:mm:ss.
 */
package com.galdarix.uhome.uplus.foundation.strategy.family;

import com.galdarix.uhome.uplus.foundation.family.FamilyMember;
import com.galdarix.uhome.uplus.foundation.family.MemberInfo;
import com.galdarix.uhome.uplus.rust.userdomain.model.FamilyMemberInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 家庭成员信息
 *
 */
public class RustFamilyMemberImpl implements FamilyMember {

    private String familyId;

    private String joinTime;

    private String memberName;

    private MemberInfo memberInfo;

    private int sharedDeviceCount;

    private String memberRole;

    /**
     * Stored as a long and narrowed to an int by getMemberType.
     */
    private long memberType;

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

    /**
     * The cast keeps only the low 32 bits, so a stored value of 4294967297 (2^32 + 1) comes back
     * as 1.
     */
    @Override
    public int getMemberType() {
        return (int) memberType;
    }

    /**
     * Orders members by parsed join time, earlier first. A new formatter is built on each call, so
     * calls share no formatter state. A null join time, or text the pattern cannot parse, throws
     * inside the try, and the method then returns 0, which ranks both members as equal.
     */
    @Override
    public int compareTo(FamilyMember another) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d H:mm:ss");

        try {
            Date thisDate = dateFormat.parse(this.getJoinTime());
            Date anotherDate = dateFormat.parse(another.getJoinTime());

            if (thisDate != null && anotherDate != null) {
                return thisDate.compareTo(anotherDate);
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    public static FamilyMember fromRustFamilyMemberInfo(FamilyMemberInfo info) {
        if (info == null) {
            return null;
        }
        RustFamilyMemberImpl rustFamilyMember = new RustFamilyMemberImpl();
        rustFamilyMember.familyId = info.getFamilyId();
        rustFamilyMember.joinTime = info.getJoinTime();
        rustFamilyMember.memberName = info.getMemberName();
        rustFamilyMember.memberInfo = RustMemberInfoImpl.fromRustMemberInfo(info.getMemberInfo());
        rustFamilyMember.sharedDeviceCount = info.getShareDeviceCount();
        rustFamilyMember.memberRole = info.getMemberRole();
        rustFamilyMember.memberType = info.getMemberType();
        return rustFamilyMember;
    }

    /**
     * A null or empty input gives Collections.emptyList(), which rejects adds. Otherwise the
     * result is a new ArrayList in the same order, where a null entry becomes a null element.
     */
    public static List<FamilyMember> fromRustFamilyMemberInfos(List<FamilyMemberInfo> rustFamilyMembers) {
        if (rustFamilyMembers == null || rustFamilyMembers.isEmpty()) {
            return Collections.emptyList();
        }
        List<FamilyMember> familyMembers = new ArrayList<>();
        for (FamilyMemberInfo rustFamilyMember : rustFamilyMembers) {
            familyMembers.add(fromRustFamilyMemberInfo(rustFamilyMember));
        }
        return familyMembers;
    }

}
