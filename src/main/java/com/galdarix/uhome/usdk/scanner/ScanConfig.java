/*
 * Immutable scan settings made through Builder, holding the completion callback, a timeout
 * listener and an optional zigbee gateway filter. newBuilder is the only way to get a Builder, and
 * any field left unset stays null in the built config.
 */
package com.galdarix.uhome.usdk.scanner;

import com.galdarix.uhome.usdk.base.api.ICallback;

import device.request2.DeviceRequest;

public class ScanConfig {
    /**
     * 搜索回调接口
     */
    private final ICallback<Void> callback;

    /**
     * 超时监听
     */
    private final IOnScanTimeoutListener timeoutListener;

    /**
     * zigbee网关搜索过滤条件。
     */
    private final DeviceRequest zigbeeFilter;

    public static ScanConfig.Builder newBuilder() {
        return new ScanConfig.Builder();
    }

    public ICallback<Void> getCallback() {
        return callback;
    }

    public IOnScanTimeoutListener getTimeoutListener() {
        return timeoutListener;
    }

    public DeviceRequest getZigbeeFilter() {
        return zigbeeFilter;
    }

    /**
     * Prints only the zigbee filter; the callback and the listener are left out.
     */
    @Override
    public String toString() {
        return "ScanConfig{" +
                "zigbeeFilter=" + zigbeeFilter +
                '}';
    }

    /**
     * Copies the builder's fields once, so changing the builder after build does not affect this
     * config.
     */
    private ScanConfig(Builder builder) {
        this.zigbeeFilter = builder.zigbeeFilter;
        this.callback = builder.callback;
        this.timeoutListener = builder.timeoutListener;
    }

    public static class Builder {
        private IOnScanTimeoutListener timeoutListener;
        private ICallback<Void> callback;
        private DeviceRequest zigbeeFilter;

        public ScanConfig build() {
            return new ScanConfig(this);
        }

        /**
         * Private so builders come only from ScanConfig.newBuilder.
         */
        private Builder() {
        }

        public Builder callback(ICallback<Void> callback) {
            this.callback = callback;
            return this;
        }

        public ScanConfig.Builder timeoutListener(IOnScanTimeoutListener timeoutListener) {
            this.timeoutListener = timeoutListener;
            return this;
        }

        /**
         * Packs the five values, in this order, into a new DeviceRequest; calling it again
         * replaces the earlier filter.
         */
        public ScanConfig.Builder zigbee(String gatewayDeviceId, String subDeviceMac, String uPlusId, String pkCode, int duration) {
            this.zigbeeFilter = new DeviceRequest(gatewayDeviceId, subDeviceMac, uPlusId, pkCode, duration);
            return this;
        }
    }
}
