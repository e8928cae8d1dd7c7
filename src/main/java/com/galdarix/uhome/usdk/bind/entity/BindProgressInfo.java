/*
 * Holds a bind progress value together with the device ID and the uplus ID it belongs to, as a
 * plain mutable holder filled by the constructor, the static of factory or the setters.
 */
package com.galdarix.uhome.usdk.bind.entity;

import com.galdarix.uhome.usdk.bind.BindProgress;

public class BindProgressInfo {

    private BindProgress bindProgress;

    private String deviceID;

    private String uplusID;

    public BindProgressInfo() {
    }

    public BindProgressInfo(final String deviceID, final String uplusID, final BindProgress bindProgress) {
        this.deviceID = deviceID;
        this.uplusID = uplusID;
        this.bindProgress = bindProgress;
    }

    /**
     * Same as the three-argument constructor; each call returns a new instance and keeps null
     * arguments as given.
     */
    public static BindProgressInfo of(final String deviceID, final String uplusID, final BindProgress bindProgress) {
        return new BindProgressInfo(deviceID, uplusID, bindProgress);
    }

    public BindProgress getBindProgress() {
        return bindProgress;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getUplusID() {
        return uplusID;
    }

    public void setBindProgress(final BindProgress bindProgress) {
        this.bindProgress = bindProgress;
    }

    public void setDeviceID(final String deviceID) {
        this.deviceID = deviceID;
    }

    public void setUplusID(final String uplusID) {
        this.uplusID = uplusID;
    }


}
