/*
 * Common data response whose payload is a list of status entries. Each entry exposes read-only
 * strings, so resStatus values such as 0 and 1 arrive as text rather than numbers.
 */
package com.galdarix.uhome.uplus.resource.source.upm;

import com.galdarix.uhome.upcloud.common.CommonDataResponse;

import java.util.List;

/**
 * 资源状态响应：每个资源的名称、版本和状态（0 发布中，1 已下架）。
 */
public class UpUpmResStatusRespBody extends CommonDataResponse<List<UpUpmResStatusRespBody.UpResStatus>> {

    public static class UpResStatus {
        private String name;
        private String version;
        private String resStatus;

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }

        public String getResStatus() {
            return resStatus;
        }
    }
}
