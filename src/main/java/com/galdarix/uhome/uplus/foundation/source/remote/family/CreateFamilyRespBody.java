/*
 * Extends CommonResponse with two levels of nesting: Data holds a FamilyInfo, which holds the
 * family id.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import com.galdarix.uhome.upcloud.common.CommonResponse;

/**
 * Reply of a family creation (and of setting the current family).
 */
public class CreateFamilyRespBody extends CommonResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Either level may be null, so a caller reading the id must check getData() and then
     * getFamilyInfo() before calling getFamilyId().
     */
    public static class Data {
        private FamilyInfo familyInfo;

        public FamilyInfo getFamilyInfo() {
            return familyInfo;
        }

        public void setFamilyInfo(FamilyInfo familyInfo) {
            this.familyInfo = familyInfo;
        }
    }

    /**
     * Public and static, so it can be built on its own, apart from Data.
     */
    public static class FamilyInfo {
        private String familyId;

        public String getFamilyId() {
            return familyId;
        }

        public void setFamilyId(String familyId) {
            this.familyId = familyId;
        }
    }
}
