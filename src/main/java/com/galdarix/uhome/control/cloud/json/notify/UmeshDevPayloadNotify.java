/*
 * Pairs a target device id with an UmeshDevContentNotify payload, both bound from the JSON keys
 * devId and content.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;

/**
 * uhome的push发现的uhome 数据的payload消息的实体类
 */
public class UmeshDevPayloadNotify {
    /**
     * < 报文发送的目标主设备ID
     */
    @JSONField(name = "devId")
    public String devId;
    /**
     * < 需要下发给子设备的数据报文
     */
    @JSONField(name = "content")
    private UmeshDevContentNotify content;

    public UmeshDevPayloadNotify() {
    }

    public UmeshDevContentNotify getContent() {
        return content;
    }

    public String getDevId() {
        return devId;
    }

    public void setContent(UmeshDevContentNotify content) {
        this.content = content;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    @Override
    public String toString() {
        // content is rendered through UmeshDevContentNotify.toString, so its entries appear
        // nested. A null content prints as null.
        return "UmeshDevPayloadNotify{" +
                "devId='" + devId + '\'' +
                ", content=" + content +
                '}';
    }
}
