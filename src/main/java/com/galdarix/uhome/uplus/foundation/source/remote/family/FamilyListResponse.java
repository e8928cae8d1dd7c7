/*
 * Extends CommonResponse with a nested Data holding two separate FamilyBean lists, one for created
 * families and one for joined ones.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import com.galdarix.uhome.upcloud.common.CommonResponse;
import java.util.List;

/**
 * The families the user created and joined.
 */
public class FamilyListResponse extends CommonResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * The two lists are independent; nothing here merges them or drops a family that appears
         * in both, and either may be null.
         */
        private List<FamilyBean> createFamilyList;
        private List<FamilyBean> joinFamilyList;

        public List<FamilyBean> getCreateFamilyList() {
            return createFamilyList;
        }

        public void setCreateFamilyList(List<FamilyBean> createFamilyList) {
            this.createFamilyList = createFamilyList;
        }

        public List<FamilyBean> getJoinFamilyList() {
            return joinFamilyList;
        }

        public void setJoinFamilyList(List<FamilyBean> joinFamilyList) {
            this.joinFamilyList = joinFamilyList;
        }
    }
}
