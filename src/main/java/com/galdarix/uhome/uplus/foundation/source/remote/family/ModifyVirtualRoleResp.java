/*
 * Adds the data returned by VirtualApi.modifyVirtualMember on top of what CommonResponse holds.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import com.galdarix.uhome.upcloud.common.CommonResponse;

/**
 * Reply of editing a virtual member.
 */
public class ModifyVirtualRoleResp extends CommonResponse {
    /**
     * Null until set, so callers must check it before reading id or nickName.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Echoes back the id and nick name of the edited virtual member.
     */
    public static class Data {
        private String id;
        private String nickName;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }
}
