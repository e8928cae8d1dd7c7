/*
 * Carries a device attribute report: attribute key-value items, sub-device numbers, a string
 * unique id, element address, version, an increment-attribute string and a trace id, each filled
 * from the JSON key in its annotation. getNotifyHandler returns the shared DeviceAttrHandler
 * instance. The virtualManual flag sits beside the JSON data and is set only from code.
 */
package com.galdarix.uhome.control.base.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.KeyValueItem;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;

import java.util.List;

import app.listener.DeviceAttrHandler;

public class DeviceAttrNotify extends BasicDeviceNotify {
    @JSONField(name = "attrs")
    private List<KeyValueItem> attrs;
    @JSONField(name = "subdeviceList")
    private List<Integer> subdeviceList;
    /**
     * A String here, unlike the long uniqueId of the alarm notification.
     */
    @JSONField(name = "uniqueId")
    private String uniqueId;
    @JSONField(name = "elementAddr")
    private int elementAddr;

    @JSONField(name = "version")
    private int version;
    @JSONField(name = "incrementAttr")
    private String incrementAttr;
    /**
     * Bound to the JSON key trace, not traceId, so renaming either side breaks the mapping.
     */
    @JSONField(name = "trace")
    private String traceId;
    /**
     * Both annotation flags are false, which keeps this flag out of the JSON mapping; it starts
     * false and changes only through setVirtualManual.
     */
    @JSONField(serialize = false, deserialize = false)
    private boolean virtualManual;


    public List<KeyValueItem> getAttrs() {
        return attrs;
    }

    public int getElementAddr() {
        return elementAddr;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        return DeviceAttrHandler.getInstance();
    }

    public String getIncrementAttr() { return incrementAttr; }

    public String getTraceId() {
        return traceId;
    }

    public List<Integer> getSubdeviceList() {
        return subdeviceList;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public int getVersion() {
        return version;
    }

    public boolean isVirtualManual() {
        return virtualManual;
    }

    public void setAttrs(List<KeyValueItem> attrs) {
        this.attrs = attrs;
    }

    public void setElementAddr(int elementAddr) {
        this.elementAddr = elementAddr;
    }

    public void setIncrementAttr(String incrementAttr) { this.incrementAttr = incrementAttr; }

    public void setSubdeviceList(List<Integer> subdeviceList) {
        this.subdeviceList = subdeviceList;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVirtualManual(boolean virtualManual) {
        this.virtualManual = virtualManual;
    }

    @Override
    public String toString() {
        // Unlike the alarm notification, this text leaves out the parent's toString and
        // incrementAttr, and prints null lists as null.
        return "DeviceAttrNotify{" +
                "attrs=" + attrs +
                ", subdeviceList=" + subdeviceList +
                ", uniqueId='" + uniqueId + '\'' +
                ", elementAddr=" + elementAddr +
                ", virtualManual=" + virtualManual +
                ", version=" + version +
                ", traceId='" + traceId + '\'' +
                '}';
    }
}
