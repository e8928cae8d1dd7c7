/*
 * Maps the disabled and enabled states of a BLE mesh feature to the bytes 0 and 1.
 */
package com.galdarix.uhome.usdk.api;

public enum BLEMeshFeatureState {
    /** 禁用 */
    FeatureStateDisable((byte) 0),
    /** 启用 */
    FeatureStateEnable((byte) 1);

    public final byte value;

    BLEMeshFeatureState(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
