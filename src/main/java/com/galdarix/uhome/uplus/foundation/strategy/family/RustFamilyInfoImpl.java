/*
 * Adapts a family record from the rust.userdomain.model package to the FamilyInfo interface used
 * by the foundation layer. The static fromRustFamilyInfo copies the scalar fields directly and
 * hands the nested parts to the sibling converters: RustFamilyLocationImpl for the location,
 * RustFamilyMemberImpl for members, RustMemberInfoImpl for the owner and RustFloorInfoImpl for
 * floors, which in turn uses RustRoomImpl for rooms. The class has no setters, so once the factory
 * returns, an instance only exposes the copied values through its getters. Nullable Boolean flags
 * read as plain false.
 */
package com.galdarix.uhome.uplus.foundation.strategy.family;

import com.galdarix.uhome.uplus.foundation.family.FamilyInfo;
import com.galdarix.uhome.uplus.foundation.family.FamilyLocation;
import com.galdarix.uhome.uplus.foundation.family.FamilyMember;
import com.galdarix.uhome.uplus.foundation.family.FloorInfo;
import com.galdarix.uhome.uplus.foundation.family.MemberInfo;

import java.util.List;

/**
 * 家庭信息
 *
 */
public class RustFamilyInfoImpl implements FamilyInfo {

    private String createTime;

    private String familyId;

    private String familyName;

    private String familyPosition;

    private FamilyLocation familyLocation;

    private List<FamilyMember> memberList;

    private MemberInfo owner;

    /**
     * Kept as a nullable Boolean as received from the source model; isLocationChangeFlag maps null
     * to false.
     */
    private Boolean locationChangeFlag;

    /**
     * Read two ways: isDefaultFamily gives a primitive and getDefaultFamily gives a Boolean, and
     * both report false when this field is null.
     */
    private Boolean defaultFamily;

    private String appId;

    private List<FloorInfo> floorInfoList;

    private String ownerId;

    /**
     * The source's total device count, held as a String.
     */
    private String familyDeviceCount;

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
        return Boolean.TRUE.equals(locationChangeFlag);
    }

    @Override
    public boolean isDefaultFamily() {
        return Boolean.TRUE.equals(defaultFamily);
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public Boolean getDefaultFamily() {
        return defaultFamily != null ? defaultFamily : false;
    }

    /**
     * Returns the element at index 0 of memberList, or null when the list is null or empty; a list
     * of three members yields the first of the three, in the order the factory copied them.
     */
    @Override
    public FamilyMember getFirstMember() {
        if (memberList == null || memberList.isEmpty()) {
            return null;
        }
        if (memberList.size() == 1) {
            return memberList.get(0);
        }
        return memberList.get(0);
    }

    @Override
    public List<FloorInfo> getFloorList() {
        return floorInfoList;
    }

    /**
     * No field backs the invite code, so every instance returns an empty string.
     */
    @Override
    public String getInviteCode() {
        return "";
    }

    @Override
    public String getOwnerId() {
        return ownerId;
    }

    @Override
    public String getFamilyDeviceCount() {
        return familyDeviceCount;
    }

    /**
     * Returns null for a null source; otherwise builds a new instance field by field. Location and
     * owner become null when the source part is null, while members and floors become an empty
     * list.
     */
    public static FamilyInfo fromRustFamilyInfo(com.galdarix.uhome.uplus.rust.userdomain.model.FamilyInfo familyInfo) {
        if (familyInfo == null) {
            return null;
        }
        RustFamilyInfoImpl rustFamilyInfo = new RustFamilyInfoImpl();
        rustFamilyInfo.createTime = familyInfo.getCreateTime();
        rustFamilyInfo.familyId = familyInfo.getFamilyId();
        rustFamilyInfo.familyName = familyInfo.getFamilyName();
        rustFamilyInfo.familyPosition = familyInfo.getFamilyPosition();
        rustFamilyInfo.familyLocation = RustFamilyLocationImpl.fromRustFamilyLocation(familyInfo.getFamilyLocation());
        rustFamilyInfo.memberList = RustFamilyMemberImpl.fromRustFamilyMemberInfos(familyInfo.getMembers());
        rustFamilyInfo.owner = RustMemberInfoImpl.fromRustMemberInfo(familyInfo.getOwner());
        rustFamilyInfo.locationChangeFlag = familyInfo.getLocationChangeFlag();
        rustFamilyInfo.defaultFamily = familyInfo.isDefaultFamily();
        rustFamilyInfo.appId = familyInfo.getAppId();
        rustFamilyInfo.floorInfoList = RustFloorInfoImpl.fromRustFloorInfos(familyInfo.getFloorInfo());
        rustFamilyInfo.ownerId = familyInfo.getOwnerId();
        rustFamilyInfo.familyDeviceCount = familyInfo.getTotalDeviceCount();
        return rustFamilyInfo;
    }

}
