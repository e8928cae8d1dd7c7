package com.galdarix.uhome.uplus.upbindconfigplugin.model;

/**
 * One event of a gateway's batch sub-device bind; a successful bind carries the sub-device.
 */
public class SlaveBindEvent {
    private String bindEvent;
    private BindSuccess successDevice;

    public String getBindEvent() {
        return bindEvent;
    }

    public void setBindEvent(String bindEvent) {
        this.bindEvent = bindEvent;
    }

    public BindSuccess getSuccessDevice() {
        return successDevice;
    }

    public void setSuccessDevice(BindSuccess successDevice) {
        this.successDevice = successDevice;
    }
}
