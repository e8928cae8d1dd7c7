/*
 * Carries the provisioning data of one mesh device, with the network it joins in a nested NetInfo.
 * Both classes are plain holders whose toString is used for logging.
 */
package com.galdarix.uhome.mesh.http;

/**
 * A mesh device's provisioning data from the cloud: its OOB, the unicast address given to it and
 * the network it joins.
 */
public class DeviceOOBInfo {

    private String oob;
    /**
     * The unicast address is held as an int, so an unset address reads as 0.
     */
    private int addr;
    private NetInfo netInfo;

    public String getOob() {
        return oob;
    }

    public void setOob(String oob) {
        this.oob = oob;
    }

    public int getAddr() {
        return addr;
    }

    public void setAddr(int addr) {
        this.addr = addr;
    }

    public NetInfo getNetInfo() {
        return netInfo;
    }

    public void setNetInfo(NetInfo netInfo) {
        this.netInfo = netInfo;
    }

    @Override
    public String toString() {
        // NetInfo's own toString renders the nested netInfo, so its net key never appears in this
        // line.
        return "DeviceOOBInfo{oob=" + oob + ", addr=" + addr + ", netInfo=" + netInfo + '}';
    }

    /**
     * The mesh network the device is put into.
     */
    public static class NetInfo {
        private int netId;
        private String netKey;
        private int netKeyIndex;

        public int getNetId() {
            return netId;
        }

        public void setNetId(int netId) {
            this.netId = netId;
        }

        public String getNetKey() {
            return netKey;
        }

        public void setNetKey(String netKey) {
            this.netKey = netKey;
        }

        public int getNetKeyIndex() {
            return netKeyIndex;
        }

        public void setNetKeyIndex(int netKeyIndex) {
            this.netKeyIndex = netKeyIndex;
        }

        @Override
        public String toString() {
            // netKey is left out, so logs show the network id and key index but not the key.
            return "NetInfo{netId=" + netId + ", netKeyIndex=" + netKeyIndex + '}';
        }
    }
}
