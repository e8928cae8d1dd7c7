/*
 * Records the device type, signal strength and pairing mode reported for a device in pairing mode,
 * as three ints filled from a Builder. Builder fields default to 0, so any value never set builds
 * as 0.
 */
package com.galdarix.uhome.usdk.api;

/**
 * 网关双模pairing模式下的设备信息
 */
public class uSDKUMeshPairInfo {

    public static class Builder {
        public int devType;
        public int rssi;
        public int mode;

        public static int getDevType2(Builder builder) {
            return builder.devType;
        }

        public static int getRssi2(Builder builder) {
            return builder.rssi;
        }

        public static int getMode2(Builder builder) {
            return builder.mode;
        }

        public Builder setDevType(int devType) {
            this.devType = devType;
            return this;
        }

        public uSDKUMeshPairInfo build() {
            return new uSDKUMeshPairInfo(this);
        }

        public Builder setRssi(int rssi) {
            this.rssi = rssi;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }
    }

    /**
     * Values are copied once, so later builder changes do not affect the built object, and no
     * setters exist afterwards.
     */
    public uSDKUMeshPairInfo(Builder builder) {
        devType = Builder.getDevType2(builder);
        rssi = Builder.getRssi2(builder);
        mode = Builder.getMode2(builder);
    }

    /**
     * pairing模式
     */
    public int mode;

    /**
     * 设备类型
     */
    public int devType;

    /**
     * 当前信号强度
     */
    public int rssi;

    public int getDevType() {
        return devType;
    }

    public int getMode() {
        return mode;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Fields print as devType, rssi, mode, which differs from their declaration order.
     */
    @Override
    public String toString() {
        return "uSDKUMeshPairInfo{" +
                "devType=" + devType +
                ", rssi=" + rssi +
                ", mode=" + mode +
                '}';
    }
}
