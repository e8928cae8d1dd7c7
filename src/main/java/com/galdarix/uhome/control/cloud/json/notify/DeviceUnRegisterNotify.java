/*
 * Wraps the list of devices the cloud reports as unregistered, bound from the devs key.
 * getNotifyHandler routes the notice to a new DeviceUnRegisterHandler.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.handler.DeviceUnRegisterHandler;
import com.galdarix.uhome.control.cloud.json.IDeviceRegisterInfo;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import java.util.List;

public class DeviceUnRegisterNotify extends BasicNotify {

    /**
     * Elements are typed by the IDeviceRegisterInfo interface. getDevs returns this same list, not
     * a copy.
     */
    @JSONField(name = "devs")
    public List<IDeviceRegisterInfo> devs;

    public DeviceUnRegisterNotify() {
    }

    public List<IDeviceRegisterInfo> getDevs() {
        return devs;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        return new DeviceUnRegisterHandler();
    }

    public void setDevs(List<IDeviceRegisterInfo> devs) {
        this.devs = devs;
    }
}
