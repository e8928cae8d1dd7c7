/*
 * Holds one progress update of a device configuration run, decoded from a JSON notification using
 * the keys named in the @JSONField annotations. getNotifyHandler pairs each decoded message with a
 * new ConfigProcessHandler, and that handler reads the values back through the getters.
 */
package com.galdarix.uhome.config.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import app.config.ConfigProcessHandler;

public class ConfigProcessNotify extends BasicNotify {

    @JSONField(name = "sn")
    private int sn;
    @JSONField(name = "wifiMAC")
    private String wifiMac;
    @JSONField(name = "uplusID")
    private String uplusId;
    /**
     * Progress is typed as a String here, unlike the int progress in
     * NewDirectLinkBindProgressNotify, so any parsing into a number is left to the reader.
     */
    @JSONField(name = "progress")
    private String progress;

    public ConfigProcessNotify() {
    }

    /**
     * A fresh handler object is built on every call; this notify keeps no handler reference of its
     * own.
     */
    @Override
    public NotifyHandler getNotifyHandler() {
        return new ConfigProcessHandler();
    }

    public String getProgress() {
        return progress;
    }

    public int getSn() {
        return sn;
    }

    public String getUplusId() {
        return uplusId;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    /**
     * The label printed at the front reads BleConfigProcessNotify, so search logs for that text
     * rather than the class name.
     */
    @Override
    public String toString() {
        return "BleConfigProcessNotify{" +
                "sn=" + sn +
                ", wifiMac='" + wifiMac + '\'' +
                ", uplusId='" + uplusId + '\'' +
                ", progress='" + progress + '\'' +
                '}';
    }
}
