/*
 * Response carrying a mesh device's id, an element address and an oob string, each tied to a JSON
 * key and reached through plain getters and setters.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Mesh设备信息响应
 */
public class BleMeshDeviceInfoResp extends BasicResp {
    @JSONField(name = "devId")
    private String devId;
    /**
     * Plain int, 0 until set.
     */
    @JSONField(name = "elementAddr")
    private int elementAddr;
    @JSONField(name = "oob")
    private String oob;

    public String getDevId() {
        return devId;
    }

    public int getElementAddr() {
        return elementAddr;
    }

    public String getOob() {
        return oob;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setElementAddr(int elementAddr) {
        this.elementAddr = elementAddr;
    }

    public void setOob(String oob) {
        this.oob = oob;
    }

    /**
     * Quotes the two strings but not the int address. For example, devId a, address 5 and an unset
     * oob print as BleMeshDeviceInfoResp{devId='a', elementAddr=5, oob='null'}.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BleMeshDeviceInfoResp{");
        sb.append("devId='").append(devId).append('\'');
        sb.append(", elementAddr=").append(elementAddr);
        sb.append(", oob='").append(oob).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
