/*
 * Builds the request body for adding a device to a group. Callers fill the fields through setters,
 * and protocol returns the add_device_to_group_req name. The device id comes from the
 * BasicDeviceReq parent through getDevId. toString prefixes the protocol name and lists the fields
 * for logging.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class AddDeviceToGroupReq extends BasicDeviceReq {
    @JSONField(name = "groupDeviceId")
    private String groupDeviceId;
    @JSONField(name = "module")
    private String module;
    @JSONField(name = "elementAddr")
    private int elementAddr;
    @JSONField(name = "groupAddr")
    private int groupAddr;
    /**
     * The field and its getter are both named isGWSelf, but the setter is setGWSelf, so the setter
     * drops the is prefix that the JSON key keeps.
     */
    @JSONField(name = "isGWSelf")
    private boolean isGWSelf;
    @JSONField(name = "cloudOp")
    private boolean cloudOp;
    @JSONField(name = "timeout")
    private int timeout;

    public int getElementAddr() {
        return elementAddr;
    }

    public int getGroupAddr() {
        return groupAddr;
    }

    public String getGroupDeviceId() {
        return groupDeviceId;
    }

    public String getModule() {
        return module;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isCloudOp() {
        return cloudOp;
    }

    public boolean isGWSelf() {
        return isGWSelf;
    }

    /**
     * Fixed protocol name for this request; toString also calls it to label its output.
     */
    @Override
    public String protocol() {
        return "add_device_to_group_req";
    }

    public void setCloudOp(boolean cloudOp) {
        this.cloudOp = cloudOp;
    }

    public void setElementAddr(int elementAddr) {
        this.elementAddr = elementAddr;
    }

    public void setGWSelf(boolean GWSelf) {
        isGWSelf = GWSelf;
    }

    public void setGroupAddr(int groupAddr) {
        this.groupAddr = groupAddr;
    }

    public void setGroupDeviceId(String groupDeviceId) {
        this.groupDeviceId = groupDeviceId;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Pulls the device id from the parent, so the output reads like add_device_to_group_req:
     * {timeout=5, module='m', devId='d1', ...}.
     */
    @Override
    public String toString() {
        return protocol() + ": {" +
                "timeout=" + timeout +
                ", module='" + module + '\'' +
                ", devId='" + getDevId() + '\'' +
                ", groupDeviceId='" + groupDeviceId + '\'' +
                ", elementAddr=" + elementAddr +
                ", groupAddr=" + groupAddr +
                ", cloudOp=" + cloudOp +
                '}';
    }
}
