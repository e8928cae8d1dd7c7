/*
 * Abstract device-operation request that extends the devId base with BLE, element-address, group,
 * parent, sub-device, module, timeout and trace fields, all serialized by their @JSONField names.
 * Only the timeout setter validates its input. The other setters store values unchanged, including
 * null.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;

import java.util.List;

public abstract class BasicOpReq extends BasicDeviceReq {
    @JSONField(name = "bleDevId")
    private String bleDevId;
    @JSONField(name = "elementAddr")
    private int elementAddr;
    @JSONField(name = "groupDevId")
    private String groupDevId;
    @JSONField(name = "isGroup")
    private boolean isGroup;
    @JSONField(name = "module")
    private String module;
    @JSONField(name = "parentDevId")
    private String parentDevId;
    /**
     * The setter keeps the caller's list reference rather than a copy, so later changes to that
     * list show up in this request.
     */
    @JSONField(name = "subdeviceList")
    private List<Integer> subdeviceList;
    /**
     * Holds 0 until setTimeout is called, because the range check applies only to the setter and
     * not to the default value.
     */
    @JSONField(name = "timeout")
    private int timeout;
    @JSONField(name = "traceId")
    private String traceId;

    public String getBleDevId() {
        return this.bleDevId;
    }

    public int getElementAddr() {
        return this.elementAddr;
    }

    public String getGroupDevId() {
        return this.groupDevId;
    }

    /**
     * The getter is named getIsGroup rather than isGroup. It returns the raw boolean field.
     */
    public boolean getIsGroup() {
        return this.isGroup;
    }

    public String getModule() {
        return this.module;
    }

    public String getParentDevId() {
        return this.parentDevId;
    }

    public List<Integer> getSubdeviceList() {
        return this.subdeviceList;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public String getTraceId() {
        return this.traceId;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setElementAddr(int elementAddr) {
        this.elementAddr = elementAddr;
    }

    public void setGroupDevId(String groupDevId) {
        this.groupDevId = groupDevId;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setParentDevId(String parentDevId) {
        this.parentDevId = parentDevId;
    }

    public void setSubdeviceList(List<Integer> subdeviceList) {
        this.subdeviceList = subdeviceList;
    }

    /**
     * Bounds are inclusive. For example, 5 and 120 are stored, while 4 or 121 throw
     * IllegalArgumentException and leave the previous value unchanged.
     */
    public void setTimeout(int timeout) {
        if (timeout > 120 || timeout < 5) {
            throw new IllegalArgumentException("BasicOpReq timeout is illegal");
        }
        this.timeout = timeout;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * Prints the parent's string, then the module, trace, timeout, sub-device, parent and group
     * fields. bleDevId, elementAddr and isGroup are not included.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BasicOpReq{");
        sb.append(super.toString());
        sb.append("module=");
        sb.append(this.module);
        sb.append(", traceId=");
        sb.append(this.traceId);
        sb.append(", timeout=");
        sb.append(this.timeout);
        sb.append(", subdeviceList=");
        List<Integer> subdeviceList = this.subdeviceList;
        // A null list is shown as "[]", the same as an empty list, so the log does not tell the
        // two apart.
        sb.append(subdeviceList == null ? "[]" : subdeviceList.toString());
        sb.append(", parentDevId=");
        sb.append(this.parentDevId);
        sb.append(", groupDevId=");
        sb.append(this.groupDevId);
        sb.append('}');
        return sb.toString();
    }
}
