/*
 * Holds one member's data, with role, name and times as strings, a MemberDetail and two ints, each
 * stored by its setter without checks.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.model.h5;

import com.galdarix.uhome.uplus.plugin.upfamily.model.MemberDetail;

public class H5MemberInfo {
    private String memberRole;
    private MemberDetail memberInfo;
    private String memberName;
    /**
     * Set by its own setter, so it is not kept in step with any family model's id.
     */
    private String familyId;
    /**
     * Stored as given rather than counted from a device list; zero when never set.
     */
    private int shareDeviceCount;
    private String joinTime;
    private int memberType;

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public void setMemberInfo(MemberDetail memberInfo) {
        this.memberInfo = memberInfo;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setShareDeviceCount(int shareDeviceCount) {
        this.shareDeviceCount = shareDeviceCount;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setMemberRole(String memberRole) {
        this.memberRole = memberRole;
    }

    /**
     * Stores any int; zero remains the value when this setter is never called.
     */
    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }
}
