/*
 * Extends CommonResponse with a nested Data holding only a floor id.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import com.galdarix.uhome.upcloud.common.CommonResponse;

/**
 * Reply of a floor creation.
 */
public class CreateFloorRespBody extends CommonResponse {
    /**
     * Null until set, so getData() must be checked before calling getFloorId().
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String floorId;

        public String getFloorId() {
            return floorId;
        }

        public void setFloorId(String floorId) {
            this.floorId = floorId;
        }
    }
}
