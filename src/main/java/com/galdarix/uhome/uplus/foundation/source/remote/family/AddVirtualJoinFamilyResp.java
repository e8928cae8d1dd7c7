/*
 * Extends CommonResponse with one nested Data object that holds a family id, member id and member
 * name, the same three fields as AddVirtualJoinFamilyBody.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import com.galdarix.uhome.upcloud.common.CommonResponse;

/**
 * Reply of adding a virtual member.
 */
public class AddVirtualJoinFamilyResp extends CommonResponse {
    /**
     * Null until setData is called, so callers should check it before reading the nested fields.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Static nested class, so it can be created without an enclosing response instance.
     */
    public static class Data {
        private String familyId;
        private String memberId;
        private String memberName;

        public String getFamilyId() {
            return familyId;
        }

        public void setFamilyId(String familyId) {
            this.familyId = familyId;
        }

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }
    }
}
