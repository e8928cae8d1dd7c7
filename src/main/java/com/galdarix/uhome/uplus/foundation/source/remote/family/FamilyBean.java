/*
 * Models one family with scalar attributes, a location, the owner's details, a member list and a
 * floor list, each floor in turn holding its rooms. FamilyInfoRespBody carries one of these, and
 * FamilyListResponse carries two lists of them. Every field is plain storage with a getter and
 * setter and no derived values.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import java.util.List;

/**
 * A family as the family server sends it.
 */
public class FamilyBean {
    private String familyId;
    private String familyName;
    private String familyPosition;
    private String createTime;
    /**
     * A count kept as a String, so it must be parsed before arithmetic; Integer.parseInt throws
     * NumberFormatException on null or non-numeric text.
     */
    private String familyDeviceCount;
    private String ownerId;
    /**
     * Also a String rather than a boolean, so this class does not constrain its values.
     */
    private String defaultFamily;
    /**
     * The only boolean here; it reads false when unset, whereas the String fields read null.
     */
    private boolean locationChangeFlag;
    /**
     * This is the package-level FamilyLocationBean, not the nested type of the same name in
     * EditFamilyInfoReqBody.
     */
    private FamilyLocationBean familyLocation;
    /**
     * Typed as MemberBean while the members list holds FamilyMemberBean entries, so the owner and
     * the member entries have different shapes.
     */
    private MemberBean familyOwnerInfo;
    private List<FamilyMemberBean> familyMembers;
    /**
     * Singular name but a list; rooms are reached through each FamilyFloorBean's own room list.
     */
    private List<FamilyFloorBean> familyFloor;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getFamilyPosition() {
        return familyPosition;
    }

    public void setFamilyPosition(String familyPosition) {
        this.familyPosition = familyPosition;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFamilyDeviceCount() {
        return familyDeviceCount;
    }

    public void setFamilyDeviceCount(String familyDeviceCount) {
        this.familyDeviceCount = familyDeviceCount;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getDefaultFamily() {
        return defaultFamily;
    }

    public void setDefaultFamily(String defaultFamily) {
        this.defaultFamily = defaultFamily;
    }

    public boolean isLocationChangeFlag() {
        return locationChangeFlag;
    }

    public void setLocationChangeFlag(boolean locationChangeFlag) {
        this.locationChangeFlag = locationChangeFlag;
    }

    public FamilyLocationBean getFamilyLocation() {
        return familyLocation;
    }

    public void setFamilyLocation(FamilyLocationBean familyLocation) {
        this.familyLocation = familyLocation;
    }

    public MemberBean getFamilyOwnerInfo() {
        return familyOwnerInfo;
    }

    public void setFamilyOwnerInfo(MemberBean familyOwnerInfo) {
        this.familyOwnerInfo = familyOwnerInfo;
    }

    public List<FamilyMemberBean> getFamilyMembers() {
        return familyMembers;
    }

    public void setFamilyMembers(List<FamilyMemberBean> familyMembers) {
        this.familyMembers = familyMembers;
    }

    public List<FamilyFloorBean> getFamilyFloor() {
        return familyFloor;
    }

    public void setFamilyFloor(List<FamilyFloorBean> familyFloor) {
        this.familyFloor = familyFloor;
    }
}
