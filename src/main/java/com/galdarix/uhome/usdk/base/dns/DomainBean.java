/*
 * Pairs a host name with its address strings, each set and read through plain accessors.
 */
package com.galdarix.uhome.usdk.base.dns;

import java.util.List;

/**
 * A host name and its built-in addresses.
 */
public class DomainBean {

    private String hostName;
    private List<String> ips;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public List<String> getIps() {
        return ips;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getIps.
     */
    public void setIps(List<String> ips) {
        this.ips = ips;
    }

    @Override
    public String toString() {
        return "DomainBean{hostName=" + hostName + ", ips=" + ips + '}';
    }
}
