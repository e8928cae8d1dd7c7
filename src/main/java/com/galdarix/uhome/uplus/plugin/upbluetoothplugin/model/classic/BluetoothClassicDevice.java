/*
 * Mutable bean for one classic device, filled field by field through setters. Each field stays
 * null until it is set, and the uuid list is held as the caller's own list.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.model.classic;

import java.util.List;

/**
 * A classic Bluetooth device as the pages read it.
 */
public class BluetoothClassicDevice {
    private String name;
    private String mac;
    private String bondState;
    private List<String> uuids;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getBondState() {
        return bondState;
    }

    public void setBondState(String bondState) {
        this.bondState = bondState;
    }

    public List<String> getUuids() {
        return uuids;
    }

    /**
     * Keeps the given list reference itself, so later changes to that list show through getUuids.
     */
    public void setUuids(List<String> uuids) {
        this.uuids = uuids;
    }
}
