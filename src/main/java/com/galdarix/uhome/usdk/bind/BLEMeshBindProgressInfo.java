/*
 * Immutable per-device result of a mesh batch bind: the device, its error and the time spent on
 * it.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

/**
 * app批量配网进度信息
 */
public class BLEMeshBindProgressInfo {
    /**
     * device：MESH子设备;
     * error: 子设备配网错误信息；
     * cost: 此设备配网耗时;
     */
    public final ConfigurableDevice device;
    public final uSDKError error;

    public BLEMeshBindProgressInfo(ConfigurableDevice device, uSDKError error) {
        // When no time is given, the cost is recorded as 0.
        this(device, error, 0);
    }

    public long getCost() {
        return cost;
    }

    public ConfigurableDevice getDevice() {
        return device;
    }

    public uSDKError getError() {
        return error;
    }

    /**
     * Declared after the getters, but set in the three-argument constructor like the other final
     * fields.
     */
    public final long cost;

    public BLEMeshBindProgressInfo(ConfigurableDevice device, uSDKError error, long cost) {
        this.device = device;
        this.error = error;
        this.cost = cost;
    }
}
