/*
 * Wraps one resource pack in the common data response. The pack's private fields have getters but
 * no setters, so only deserialization fills its name, type, version, url, md5 and prodNo, and
 * absent ones stay null.
 */
package com.galdarix.uhome.uplus.resource.source.haigeek;

import com.galdarix.uhome.upcloud.common.CommonDataResponse;

/**
 * 设备自定制资源的响应：一个资源包.
 */
public class UpHaiGeekResRespBody extends CommonDataResponse<UpHaiGeekResRespBody.UpHaiGeekResPack> {

    public static class UpHaiGeekResPack {
        private String name;
        private String type;
        private String version;
        private String url;
        private String md5;
        private String prodNo;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public String getMd5() {
            return md5;
        }

        public String getProdNo() {
            return prodNo;
        }
    }
}
