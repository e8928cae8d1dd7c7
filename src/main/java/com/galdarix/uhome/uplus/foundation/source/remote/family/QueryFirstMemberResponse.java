/*
 * Adds a single Data payload on top of what CommonResponse holds. getData returns null until
 * setData runs, so callers check it before use.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import com.galdarix.uhome.upcloud.common.CommonResponse;

/**
 * The member who joined a family first.
 */
public class QueryFirstMemberResponse extends CommonResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Three independent strings. memberName and name are separate fields, and nothing here derives
     * one from the other or falls back between them when one is null.
     */
    public static class Data {
        private String memberName;
        private String userId;
        private String name;

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
