/*
 * Extends CommonResponse with a nested Data that splits FamilyDeviceHandle entries into a success
 * list and a failure list.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import com.galdarix.uhome.upcloud.common.CommonResponse;
import java.util.List;

/**
 * The devices a move or removal succeeded and failed for.
 */
public class FamilyDeviceHandlingRespBody extends CommonResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Either list is null until set, and this class does not substitute an empty list, so callers
     * should guard both before iterating.
     */
    public static class Data {
        private List<FamilyDeviceHandle> successList;
        private List<FamilyDeviceHandle> failureList;

        public List<FamilyDeviceHandle> getSuccessList() {
            return successList;
        }

        public void setSuccessList(List<FamilyDeviceHandle> successList) {
            this.successList = successList;
        }

        public List<FamilyDeviceHandle> getFailureList() {
            return failureList;
        }

        public void setFailureList(List<FamilyDeviceHandle> failureList) {
            this.failureList = failureList;
        }
    }
}
