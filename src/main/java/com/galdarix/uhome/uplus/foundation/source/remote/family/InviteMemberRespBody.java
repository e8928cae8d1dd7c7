/*
 * Extends CommonResponse with a nested Data holding an invite code and a family id.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import com.galdarix.uhome.upcloud.common.CommonResponse;

/**
 * Reply of an invitation: its code.
 */
public class InviteMemberRespBody extends CommonResponse {
    /**
     * Null until set, so getData() must be checked before either the code or the id is read.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Kept as an opaque String; this class neither formats nor validates it.
         */
        private String inviteCode;
        private String familyId;

        public String getInviteCode() {
            return inviteCode;
        }

        public void setInviteCode(String inviteCode) {
            this.inviteCode = inviteCode;
        }

        public String getFamilyId() {
            return familyId;
        }

        public void setFamilyId(String familyId) {
            this.familyId = familyId;
        }
    }
}
