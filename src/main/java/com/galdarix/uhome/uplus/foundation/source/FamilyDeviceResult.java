/*
 * An UpBaseResult whose data lists the device ids that succeeded and failed, each with a list of
 * reasons. The constructor forwards the code, data, extra code and extra info to UpBaseResult in
 * that order, the same order BaseRepository uses when building results.
 */
package com.galdarix.uhome.uplus.foundation.source;

import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import java.util.List;

/**
 * Result of moving or removing devices of a family.
 */
public class FamilyDeviceResult extends UpBaseResult<FamilyDeviceResult.Data> {
    /**
     * Four independent lists with plain accessors; nothing here ties a reason to an id by
     * position, and any list is null until set.
     */
    public static class Data {
        private List<String> successIds;
        private List<String> successReason;
        private List<String> failureIds;
        private List<String> failureReason;

        public List<String> getSuccessIds() {
            return successIds;
        }

        public void setSuccessIds(List<String> successIds) {
            this.successIds = successIds;
        }

        public List<String> getSuccessReason() {
            return successReason;
        }

        public void setSuccessReason(List<String> successReason) {
            this.successReason = successReason;
        }

        public List<String> getFailureIds() {
            return failureIds;
        }

        public void setFailureIds(List<String> failureIds) {
            this.failureIds = failureIds;
        }

        public List<String> getFailureReason() {
            return failureReason;
        }

        public void setFailureReason(List<String> failureReason) {
            this.failureReason = failureReason;
        }
    }

    public FamilyDeviceResult(UpBaseCode errorCode, Data data, String extraCode, String extraInfo) {
        super(errorCode, data, extraCode, extraInfo);
    }
}
