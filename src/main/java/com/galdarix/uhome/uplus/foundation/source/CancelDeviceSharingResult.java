/*
 * Holds the reply to giving back shared devices: the envelope's return code and info, plus a data
 * part listing the ids that failed. It has plain getters and setters, and every field stays null
 * until set.
 */
package com.galdarix.uhome.uplus.foundation.source;

import java.util.List;

/**
 * Result of giving back shared devices: the envelope and the ids that failed.
 */
public class CancelDeviceSharingResult {
    private String retCode;
    private String retInfo;
    private Data data;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetInfo() {
        return retInfo;
    }

    public void setRetInfo(String retInfo) {
        this.retInfo = retInfo;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Ids whose sharing could not be cancelled; null unless setFailShareUuids has been called.
         */
        private List<String> failShareUuids;

        public List<String> getFailShareUuids() {
            return failShareUuids;
        }

        public void setFailShareUuids(List<String> failShareUuids) {
            this.failShareUuids = failShareUuids;
        }
    }
}
