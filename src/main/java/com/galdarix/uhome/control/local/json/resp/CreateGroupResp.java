/*
 * Holds the reply to a create-group command: the ID of the device that ran it and the group's
 * logical element address, on top of the fields inherited from BasicResp.
 */
package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * 创建分组应答包
 */
public class CreateGroupResp extends BasicResp {
    /**
     * 成功执行命令的设备ID
     */
    @JSONField(name = "devId")
    private String devId;

    /**
     * 组播组逻辑地址
     */
    @JSONField(name = "elementAddr")
    private int elementAddr;

    /**
     * 成功执行命令的设备ID
     */
    public String getDevId() {
        return devId;
    }

    /**
     * 组播组逻辑地址
     */
    public int getElementAddr() {
        return elementAddr;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setElementAddr(int elementAddr) {
        this.elementAddr = elementAddr;
    }

    @Override
    public String toString() {
        // Appends super.toString() after the closing brace, so a log line shows this class's two
        // fields first and then whatever BasicResp prints for itself.
        return "CreateGroupResp{"
                + "devId='" + devId + '\''
                + ", elementAddr=" + elementAddr
                + '}'
                + "; super=" + super.toString();
    }
}
