/*
 * Holds one application key: its index, its raw key bytes and the index of the network key it is
 * bound to, all replaceable through setters.
 */
package com.galdarix.uhome.mesh.api.model;

import com.galdarix.library.common.util.StringUtil;

public class MeshAppKey {

    private int mIndex;

    private byte[] mData;

    /**
     * Keys made with the two-argument constructor stay bound to network key index 0.
     */
    private int mBoundNetKeyIndex = 0;

    public MeshAppKey(int index, byte[] data) {
        mIndex = index;
        mData = data;
    }

    public MeshAppKey(int index, byte[] data, int boundNetKeyIndex) {
        this(index, data);
        mBoundNetKeyIndex = boundNetKeyIndex;
    }

    public int getBoundNetKeyIndex() {
        return mBoundNetKeyIndex;
    }

    public byte[] getData() {
        return mData;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setBoundNetKeyIndex(int boundNetKeyIndex) {
        mBoundNetKeyIndex = boundNetKeyIndex;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    @Override
    public String toString() {
        // The key bytes are printed as hex through StringUtil.binary2Hex, not as the array's
        // identity string.
        return "MeshAppKey{" +
                "mIndex=" + mIndex +
                ", mData=" + StringUtil.binary2Hex(mData) +
                ", mBoundNetKeyIndex=" + mBoundNetKeyIndex +
                '}';
    }
}
