/*
 * Describes one family member as Gson-mapped fields with getters and setters, where each
 * @SerializedName key equals its field name. As a Serializable type, instances can also pass
 * through Java serialization.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and any field
 * change breaks reading older serialized instances. MemberBean must also be serializable for that
 * to work.
 */
public class FamilyMemberBean implements Serializable {

    @SerializedName("familyId")
    private String familyId;
    @SerializedName("memberName")
    private String memberName;
    @SerializedName("joinTime")
    private String joinTime;
    @SerializedName("memberInfo")
    private MemberBean memberInfo;
    private boolean isManager;//是否是管理员
    @SerializedName("shareDeviceCount")
    private int shareDeviceCount;//已分享的设备数量
    @SerializedName("memberRole")
    private String memberRole;
    /**
     * An absent key leaves 0, so 0 cannot be told apart from a missing value.
     */
    @SerializedName(value = "memberType")
    private int memberType;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public MemberBean getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(MemberBean memberInfo) {
        this.memberInfo = memberInfo;
    }

    public boolean isManager() {
        return isManager;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    public int getShareDeviceCount() {
        return shareDeviceCount;
    }

    public void setShareDeviceCount(int shareDeviceCount) {
        this.shareDeviceCount = shareDeviceCount;
    }

    public String getMemberRole() {
        return memberRole;
    }

    public void setMemberRole(String memberRole) {
        this.memberRole = memberRole;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }
}
