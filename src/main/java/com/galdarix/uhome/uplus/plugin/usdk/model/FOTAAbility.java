/*
 * Holds four integer fields describing a device's firmware-update ability. They are filled only
 * through setters and read back only through toString.
 */
package com.galdarix.uhome.uplus.plugin.usdk.model;

/**
 * A device's firmware-update ability as the pages read it.
 */
public class FOTAAbility {
    private int FOTAChannel;
    private int connectionState;
    private int sleepState;
    private int FOTAFunctionVersion;

    public void setFOTAChannel(int FOTAChannel) {
        this.FOTAChannel = FOTAChannel;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public void setSleepState(int sleepState) {
        this.sleepState = sleepState;
    }

    public void setFOTAFunctionVersion(int FOTAFunctionVersion) {
        this.FOTAFunctionVersion = FOTAFunctionVersion;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order. For example, an object with no setter called
        // prints FOTAChannel=0, connectionState=0, sleepState=0, FOTAFunctionVersion=0.
        return "FOTAAbility{FOTAChannel=" + FOTAChannel + ", connectionState=" + connectionState
                + ", sleepState=" + sleepState + ", FOTAFunctionVersion=" + FOTAFunctionVersion + '}';
    }
}
