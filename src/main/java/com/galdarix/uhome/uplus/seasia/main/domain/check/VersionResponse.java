/*
 * The version-check response adds one nested Data object, describing the newest release, to the
 * common response fields. Data has getters only and holds every field, the flags included, as
 * text.
 */
package com.galdarix.uhome.uplus.seasia.main.domain.check;

import com.galdarix.uhome.upcloud.common.CommonResponse;

/**
 * The latest app version the version service knows.
 */
public class VersionResponse extends CommonResponse {
    /**
     * Stays null until setData is called, and toString then prints data=null.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "VersionResponse{" +
                "data=" + data +
                '}';
    }

    /**
     * isChoose "1": the user may upgrade; isForce "1": the user must upgrade.
     */
    public static class Data {
        private String version;
        private String versionName;
        private String desc;
        private String resUrl;
        private String isChoose;
        private String isForce;

        public String getVersion() {
            return version;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getDesc() {
            return desc;
        }

        public String getResUrl() {
            return resUrl;
        }

        public String getIsChoose() {
            return isChoose;
        }

        public String getIsForce() {
            return isForce;
        }

        @Override
        public String toString() {
            // Every field is printed inside quotes, so a missing value shows as the text null,
            // e.g. Data{version='null', ...}.
            return "Data{version='" + version + "', versionName='" + versionName + "', desc='" + desc
                    + "', resUrl='" + resUrl + "', isChoose='" + isChoose + "', isForce='" + isForce + "'}";
        }
    }
}
