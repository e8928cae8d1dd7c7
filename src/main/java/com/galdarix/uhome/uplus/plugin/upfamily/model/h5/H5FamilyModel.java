/*
 * Gathers one family's data into a holder whose setters store each argument unchecked and
 * uncopied. It has ids and times as strings, a FamilyDetail, members, an owner, floors and shared
 * devices as DeviceInfoModel entries.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.model.h5;

import com.galdarix.uhome.uplus.plugin.upfamily.model.FamilyDetail;
import com.galdarix.uhome.uplus.plugin.upfamily.model.FloorInfoModel;

import java.util.List;

public class H5FamilyModel {
    private String createTime;
    private String familyId;
    /**
     * Held apart from members; no check makes it one of that list's entries.
     */
    private H5MemberInfo firstMember;
    private FamilyDetail info;
    private boolean locationChangeFlag;
    /**
     * Stored by reference, so later changes to the caller's list appear here, and null stays null.
     */
    private List<H5MemberInfo> members;
    private H5FamilyOwner owner;
    private List<FloorInfoModel> floorInfos;
    private List<DeviceInfoModel> sharedDevices;
    /**
     * A plain string set apart from the H5FamilyOwner object, so the two are not kept in step.
     */
    private String familyOwner;
    private String joinTime;
    /**
     * Reads as zero when setMemberType is never called.
     */
    private int memberType;

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setFirstMember(H5MemberInfo firstMember) {
        this.firstMember = firstMember;
    }

    public void setInfo(FamilyDetail info) {
        this.info = info;
    }

    public void setLocationChangeFlag(boolean locationChangeFlag) {
        this.locationChangeFlag = locationChangeFlag;
    }

    public void setMembers(List<H5MemberInfo> members) {
        this.members = members;
    }

    public void setOwner(H5FamilyOwner owner) {
        this.owner = owner;
    }

    public void setFloorInfos(List<FloorInfoModel> floorInfos) {
        this.floorInfos = floorInfos;
    }

    public void setSharedDevices(List<DeviceInfoModel> sharedDevices) {
        this.sharedDevices = sharedDevices;
    }

    public void setFamilyOwner(String familyOwner) {
        this.familyOwner = familyOwner;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }
}
