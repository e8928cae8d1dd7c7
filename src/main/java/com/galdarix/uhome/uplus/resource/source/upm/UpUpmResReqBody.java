/*
 * Request body made from a resource type plus a list of name-and-version entries. The list and
 * each entry's fields are filled through setters, so anything left unset stays null.
 */
package com.galdarix.uhome.uplus.resource.source.upm;

import java.util.List;

/**
 * UPM资源列表（及资源状态）请求体：资源类型和按名称、版本列出的资源。
 */
public class UpUpmResReqBody {

    private String resType;
    private List<ResReq> resList;

    public UpUpmResReqBody(String resType) {
        this.resType = resType;
    }

    public void setResList(List<ResReq> resList) {
        this.resList = resList;
    }

    public static class ResReq {
        private String name;
        private String version;

        public void setName(String name) {
            this.name = name;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
