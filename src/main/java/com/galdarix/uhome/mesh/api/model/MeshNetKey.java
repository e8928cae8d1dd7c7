/*
 * Holds one network key as an index and its raw bytes, both replaceable through setters. toString
 * shows the bytes as hex.
 */
package com.galdarix.uhome.mesh.api.model;

import com.galdarix.library.common.util.StringUtil;

public class MeshNetKey {

    private int mIndex;

    private byte[] mData;

    public MeshNetKey(int index, byte[] data) {
        mIndex = index;
        // The array is kept by reference, so later changes to the caller's array show up here.
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    @Override
    public String toString() {
        return "MeshNetKey{" +
                "mIndex=" + mIndex +
                ", mData=" + StringUtil.binary2Hex(mData) +
                '}';
    }
}
