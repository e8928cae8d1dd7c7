/*
 * Builds the query body from a required resource type plus an optional name and localisation code
 * set afterwards. Only resType has a getter, and toString prints all three fields, writing null
 * for any left unset.
 */
package com.galdarix.uhome.uplus.resource.source.oms;

/**
 * OMS资源查询请求体.
 */
public class UpOmsResReqBody {

    private String resType;     // 资源类型
    private String name;        // 资源名称
    private String localCode;   // 本地化代码

    public UpOmsResReqBody(String resType) {
        this.resType = resType;
    }

    public String getResType() {
        return resType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocalCode(String localCode) {
        this.localCode = localCode;
    }

    @Override
    public String toString() {
        return "UpOmsResReqBody{" +
                "resType='" + resType + '\'' +
                ", name='" + name + '\'' +
                ", localCode='" + localCode + '\'' +
                '}';
    }
}
