/*
 * Response body whose data payload is an app's ID, version and resource list. Gson fills the
 * fields, and the JSON key "resources" maps onto the list.
 */
package com.galdarix.uhome.uplus.resource.source.seasia;

import com.google.gson.annotations.SerializedName;
import com.galdarix.uhome.upcloud.common.CommonDataResponse;
import com.galdarix.uhome.uplus.resource.source.oms.UpOmsResInfo;

import java.util.List;

public class SeAsiaResRespBody extends CommonDataResponse<SeAsiaResRespBody.SeAsiaResPack> {

    public static class SeAsiaResPack {

        private String appId;                   // 应用ID
        private String appVersion;              // 应用版本
        /**
         * Gson leaves this field null when the "resources" key is missing, so callers of
         * getInfoList must allow null as well as an empty list.
         */
        @SerializedName("resources")
        private List<UpOmsResInfo> infoList;    // 资源列表

        public String getAppId() {
            return appId;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public List<UpOmsResInfo> getInfoList() {
            return infoList;
        }

        @Override
        public String toString() {
            // The size is printed as -1 for a null list, which tells a missing list apart from an
            // empty one (0).
            return "SeAsiaResPack{" +
                    "appId='" + appId + '\'' +
                    ", appVersion='" + appVersion + '\'' +
                    ", infoListSize=" + (infoList != null ? infoList.size() : -1) +
                    ", infoList=" + infoList +
                    '}';
        }
    }
}
