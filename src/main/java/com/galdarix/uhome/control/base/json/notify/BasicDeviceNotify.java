/*
 * Adds a device id and a module string to BasicNotify for subclasses such as DeviceEventNotify and
 * UpdateRouterSsidPasswordNotify. It is abstract and declares no getNotifyHandler; each of those
 * subclasses overrides that method.
 */
package com.galdarix.uhome.control.base.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * Base of the notifies about one device: the device id and the module (channel) that reported it.
 */
public abstract class BasicDeviceNotify extends BasicNotify {

    @JSONField(name = "devId")
    private String devId;

    @JSONField(name = "module")
    private String module;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    @Override
    public String toString() {
        // Places super.toString() inside its own braces, so a subclass that also calls super
        // produces nested braces.
        return "BasicDeviceNotify{" +
                super.toString() +
                ", devId='" + devId + '\'' +
                ", module='" + module + '\'' +
                '}';
    }
}
