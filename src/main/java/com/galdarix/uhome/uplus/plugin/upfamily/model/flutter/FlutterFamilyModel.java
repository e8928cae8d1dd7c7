/*
 * Data holder describing one family: its times, detail, floors, members, owner and the current
 * member type. Each setter stores its value or list reference exactly as given. Nothing here
 * checks input or derives one field from another, so any field that is never set keeps its
 * default.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.model.flutter;

import com.galdarix.uhome.uplus.plugin.upfamily.model.FamilyDetail;
import com.galdarix.uhome.uplus.plugin.upfamily.model.FloorInfoModel;

import java.util.List;

public class FlutterFamilyModel {
    private String createTime;
    private String familyId;

    private FlutterMemberInfo firstMember;
    private FamilyDetail info;
    /**
     * As a primitive, this defaults to false when setLocationChangeFlag is never called.
     */
    private boolean locationChangeFlag;
    private List<FlutterMemberInfo> members;
    private FlutterFamilyOwner owner;
    /**
     * Unlike the other fields, ownerId has package access, so classes in this package can read or
     * write it directly as well as through setOwnerId.
     */
    String ownerId;
    private List<FloorInfoModel> floorInfos;
    /**
     * As a primitive int, memberType is 0 when setMemberType is never called, not null.
     */
    private int memberType;
    private String joinTime;

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setFirstMember(FlutterMemberInfo firstMember) {
        this.firstMember = firstMember;
    }

    public void setInfo(FamilyDetail info) {
        this.info = info;
    }

    public void setLocationChangeFlag(boolean locationChangeFlag) {
        this.locationChangeFlag = locationChangeFlag;
    }

    public void setMembers(List<FlutterMemberInfo> members) {
        this.members = members;
    }

    public void setOwner(FlutterFamilyOwner owner) {
        this.owner = owner;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setFloorInfos(List<FloorInfoModel> floorInfos) {
        this.floorInfos = floorInfos;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }
}
