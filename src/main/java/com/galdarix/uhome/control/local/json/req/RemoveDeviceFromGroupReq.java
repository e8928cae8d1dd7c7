/*
 * Builds the request that removes a device from a BLE mesh group. Each field is written under its
 * JSONField name, and protocol() gives the message type the request is sent as. The setters only
 * store values and check nothing.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

/**
 * Removes a device from a BLE mesh group.
 */
public class RemoveDeviceFromGroupReq extends BasicDeviceReq {

    @JSONField(name = "groupDeviceId")
    private String groupDeviceId;

    @JSONField(name = "module")
    private String module;

    /**
     * elementAddr and groupAddr are plain ints, so an address that was never set reads as 0.
     */
    @JSONField(name = "elementAddr")
    private int elementAddr;

    @JSONField(name = "groupAddr")
    private int groupAddr;

    /**
     * The JSONField name pins the key to isGWSelf, while the accessors are isGWSelf() and
     * setGWSelf().
     */
    @JSONField(name = "isGWSelf")
    private boolean isGWSelf;

    @JSONField(name = "cloudOp")
    private boolean cloudOp;

    /**
     * timeout is an int, so an unset timeout reads as 0.
     */
    @JSONField(name = "timeout")
    private int timeout;

    public String getGroupDeviceId() {
        return groupDeviceId;
    }

    public void setGroupDeviceId(String groupDeviceId) {
        this.groupDeviceId = groupDeviceId;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public int getElementAddr() {
        return elementAddr;
    }

    public void setElementAddr(int elementAddr) {
        this.elementAddr = elementAddr;
    }

    public int getGroupAddr() {
        return groupAddr;
    }

    public void setGroupAddr(int groupAddr) {
        this.groupAddr = groupAddr;
    }

    public boolean isGWSelf() {
        return isGWSelf;
    }

    public void setGWSelf(boolean GWSelf) {
        isGWSelf = GWSelf;
    }

    public boolean isCloudOp() {
        return cloudOp;
    }

    public void setCloudOp(boolean cloudOp) {
        this.cloudOp = cloudOp;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String protocol() {
        // This string names the message type. The receiving side goes by it, so changing it
        // changes which handler the request reaches.
        return "remove_device_from_group_req";
    }

    @Override
    public String toString() {
        // The base request's toString comes first, followed by every field of this request, so a
        // log line shows both the shared and the group fields.
        return "RemoveDeviceFromGroupReq{" +
                super.toString() +
                ", groupDeviceId='" + groupDeviceId + '\'' +
                ", module='" + module + '\'' +
                ", elementAddr=" + elementAddr +
                ", groupAddr=" + groupAddr +
                ", isGWSelf=" + isGWSelf +
                ", cloudOp=" + cloudOp +
                ", timeout=" + timeout +
                '}';
    }
}
