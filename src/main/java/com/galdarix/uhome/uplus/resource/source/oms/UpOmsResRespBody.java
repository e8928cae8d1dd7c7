/*
 * Response envelope for resource queries: CommonDataResponse carries the result status, and its
 * data payload is typed as the nested UpOmsResPack. Gson fills the pack, mapping the JSON keys
 * resourceVersion and resource onto resVersion and infoList.
 */
package com.galdarix.uhome.uplus.resource.source.oms;

import com.google.gson.annotations.SerializedName;
import com.galdarix.uhome.upcloud.common.CommonDataResponse;

import java.util.List;

/**
 * OMS资源查询响应定义.
 */
@SuppressWarnings("unused")
public class UpOmsResRespBody extends CommonDataResponse<UpOmsResRespBody.UpOmsResPack> {

    /**
     * Read-only data holder with no setters; every field comes from deserialization and is null if
     * the key is missing.
     */
    public static class UpOmsResPack {
        private String appId;
        private String appVersion;
        @SerializedName("resourceVersion")
        private String resVersion;     // 资源版本.
        @SerializedName("resource")
        private List<UpOmsResInfo> infoList;

        public String getAppId() {
            return appId;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getResVersion() {
            return resVersion;
        }

        public List<UpOmsResInfo> getInfoList() {
            return infoList;
        }

        @Override
        public String toString() {
            return "UpOmsResPack{" +
                    "appId='" + appId + '\'' +
                    ", appVersion='" + appVersion + '\'' +
                    ", resVersion='" + resVersion + '\'' +
                    ", infoListSize=" + (infoList != null? infoList.size() : -1) +
                    ", infoList=" + infoList +
                    '}';
        }
    }

}
