/*
 * Extends CommonResponse with a nested Data holding only a family id.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import com.galdarix.uhome.upcloud.common.CommonResponse;

/**
 * Reply of creating a family for a shared device.
 */
public class CreateFamilyAndShareDeviceRespBody extends CommonResponse {
    /**
     * Null until set; calling getData().getFamilyId() on an unset response throws
     * NullPointerException.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String familyId;

        public String getFamilyId() {
            return familyId;
        }

        public void setFamilyId(String familyId) {
            this.familyId = familyId;
        }
    }
}
