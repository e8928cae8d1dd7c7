/*
 * Holds one device alarm notification read from JSON. It carries the alarm key-value items, the
 * sub-device numbers, an element address, a numeric unique id and a version, each bound to the
 * JSON key named in its annotation. Dispatch goes through getNotifyHandler, which returns the
 * shared DeviceAlarmHandler instance rather than a new one. toString appends these values after
 * the parent's own text.
 */
package com.galdarix.uhome.control.base.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.KeyValueItem;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;

import java.util.List;

import app.listener.DeviceAlarmHandler;

public class DeviceAlarmNotify extends BasicDeviceNotify {


    @JSONField(name = "alarms")
    private List<KeyValueItem> alarms;
    /**
     * Held as a long here, while the attribute notification keeps its uniqueId as a String.
     */
    @JSONField(name = "uniqueId")
    private long uniqueId;
    @JSONField(name = "subdeviceList")
    private List<Integer> subdeviceList;
    @JSONField(name = "elementAddr")
    private int elementAddr;
    @JSONField(name = "version")
    private int version;


    public List<KeyValueItem> getAlarms() {
        return alarms;
    }

    public int getElementAddr() {
        return elementAddr;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        return DeviceAlarmHandler.getInstance();
    }

    public List<Integer> getSubdeviceList() {
        return subdeviceList;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public int getVersion() {
        return version;
    }

    public void setAlarms(List<KeyValueItem> alarms) {
        this.alarms = alarms;
    }

    public void setElementAddr(int elementAddr) {
        this.elementAddr = elementAddr;
    }

    public void setSubdeviceList(List<Integer> subdeviceList) {
        this.subdeviceList = subdeviceList;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DeviceAlarmNotify{").append(super.toString());
        // Null lists print as [], so a missing list and an empty one read the same in logs;
        // elementAddr is left out of the text.
        sb.append(", alarms=").append(alarms == null ? "[]" : alarms.toString());
        sb.append(", subdeviceList=").append(subdeviceList == null ? "[]" : subdeviceList.toString());
        sb.append(",uniqueId=").append(uniqueId);
        sb.append(",version=").append(version);
        sb.append('}');
        return sb.toString();
    }
}
