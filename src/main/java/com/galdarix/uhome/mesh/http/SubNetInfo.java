package com.galdarix.uhome.mesh.http;

/**
 * The sub-network of a mesh gateway: its net key and key index.
 */
public class SubNetInfo {

    private String netKey;
    private int netIndex;

    public String getNetKey() {
        return netKey;
    }

    public void setNetKey(String netKey) {
        this.netKey = netKey;
    }

    public int getNetIndex() {
        return netIndex;
    }

    public void setNetIndex(int netIndex) {
        this.netIndex = netIndex;
    }

    @Override
    public String toString() {
        return "SubNetInfo{netIndex=" + netIndex + '}';
    }
}
