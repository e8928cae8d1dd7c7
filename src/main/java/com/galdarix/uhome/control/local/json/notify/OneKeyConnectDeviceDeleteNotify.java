/*
 * Carries a delete notification holding a serial number, the device it came from and a MAC
 * address. It supplies a new OneKeyDeleteHandler through getNotifyHandler each time it is asked.
 */
package com.galdarix.uhome.control.local.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import ble.handler.OneKeyDeleteHandler;

public class OneKeyConnectDeviceDeleteNotify extends BasicNotify {
    @JSONField(name = "sn")
    private int sn;

    @JSONField(name = "fromDevice")
    private String fromDevice;

    /**
     * The field name matches the upper-case JSON key "MAC" exactly, and the accessors follow it as
     * getMAC and setMAC.
     */
    @JSONField(name = "MAC")
    private String MAC;

    public String getFromDevice() {
        return fromDevice;
    }

    public String getMAC() {
        return MAC;
    }

    public int getSn() {
        return sn;
    }

    public void setFromDevice(String fromDevice) {
        this.fromDevice = fromDevice;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        return new OneKeyDeleteHandler();
    }
}
