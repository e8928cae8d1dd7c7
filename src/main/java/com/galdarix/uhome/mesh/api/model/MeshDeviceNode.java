/*
 * Describes a mesh node by BLE address, unicast address, key bytes and element count, and gives it
 * value equality so that nodes can be compared or kept in hash collections.
 */
package com.galdarix.uhome.mesh.api.model;

import com.galdarix.library.common.util.StringUtil;

import java.util.Arrays;
import java.util.Objects;

public class MeshDeviceNode {

    private String mBleAddress;

    private final int mUnicast;

    private final byte[] mMeshKey;

    private final int mElementNum;

    /**
     * Nodes built with this constructor have a null BLE address. The key array is stored by
     * reference, not copied.
     */
    public MeshDeviceNode(int unicast, byte[] meshKey, int elementNum) {
        mUnicast = unicast;
        mMeshKey = meshKey;
        mElementNum = elementNum;
    }

    public MeshDeviceNode(String bleAddress, int unicast, byte[] meshKey, int elementNum) {
        this(unicast, meshKey, elementNum);
        mBleAddress = bleAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MeshDeviceNode that = (MeshDeviceNode) o;
        // All four fields are compared, and the key by content through Arrays.equals. So two nodes
        // holding separate arrays with the same bytes are equal.
        return mUnicast == that.mUnicast && mElementNum == that.mElementNum
                && StringUtil.equalsIgnoreNull(mBleAddress, that.mBleAddress)
                && Arrays.equals(mMeshKey, that.mMeshKey);
    }

    public String getBleAddress() {
        return mBleAddress;
    }

    public int getElementNum() {
        return mElementNum;
    }

    public byte[] getMeshKey() {
        return mMeshKey;
    }

    public int getUnicast() {
        return mUnicast;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals uses, hashing the key by content through
        // Arrays.hashCode.
        int result = Objects.hash(mBleAddress, mUnicast, mElementNum);
        result = 31 * result + Arrays.hashCode(mMeshKey);
        return result;
    }

    @Override
    public String toString() {
        return "MeshDeviceNode{" +
                "bleAddress=" + mBleAddress +
                ", unicast=" + mUnicast +
                ", meshKey=" + StringUtil.binary2Hex(mMeshKey) +
                ", elementNum=" + mElementNum +
                '}';
    }
}
