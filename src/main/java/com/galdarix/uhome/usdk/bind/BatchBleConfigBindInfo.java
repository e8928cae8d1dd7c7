/*
 * Immutable bind request for configuring a set of device ids over Bluetooth onto one Wi-Fi
 * network, given by ssid, bssid and password. It also carries a trace id, a per-device timeout and
 * a pool size. The Builder holds the same fields, and build() first derives the overall timeout
 * from the device count and pool size and stores it in mTimeout. The constructor then reads every
 * field back through the static accessors. rebuild() works in the other direction: it seeds a new
 * Builder from an instance so fields can be changed before building again.
 */
package com.galdarix.uhome.usdk.bind;

import java.util.Set;

public class BatchBleConfigBindInfo extends BaseBindInfo<BatchBleConfigBindInfo.Builder> {
    public final String traceId;
    public final String ssid;
    public final String bssid;
    public final String password;
    public final Set<String> deviceIds;
    public final int timeoutPer;
    public final int blePoolSize;

    public static String passwordOf(BatchBleConfigBindInfo b) {
        return b.password;
    }

    /**
     * Returns the set as a raw Set; getDeviceIds keeps the String element type.
     */
    public static Set deviceIdsOf(BatchBleConfigBindInfo b) {
        return b.deviceIds;
    }

    public static String traceIdOf(BatchBleConfigBindInfo b) {
        return b.traceId;
    }

    public static int blePoolSizeOf(BatchBleConfigBindInfo b) {
        return b.blePoolSize;
    }

    public static String ssidOf(BatchBleConfigBindInfo b) {
        return b.ssid;
    }

    public static String bssidOf(BatchBleConfigBindInfo b) {
        return b.bssid;
    }

    public int getBlePoolSize() {
        return blePoolSize;
    }

    public String getBssid() {
        return bssid;
    }

    public Set<String> getDeviceIds() {
        return deviceIds;
    }

    public String getPassword() {
        return password;
    }

    public String getSsid() {
        return ssid;
    }

    public int getTimeoutPer() {
        return timeoutPer;
    }

    public String getTraceId() {
        return traceId;
    }

    public BatchBleConfigBindInfo(BatchBleConfigBindInfo.Builder b) {
        super(b);
        this.traceId = BatchBleConfigBindInfo.Builder.traceIdOf(b);
        this.ssid = BatchBleConfigBindInfo.Builder.ssidOf(b);
        this.bssid = BatchBleConfigBindInfo.Builder.bssidOf(b);
        this.password = BatchBleConfigBindInfo.Builder.passwordOf(b);
        this.deviceIds = BatchBleConfigBindInfo.Builder.deviceIdsOf(b);
        this.timeoutPer = BatchBleConfigBindInfo.Builder.timeoutPerOf(b);
        this.blePoolSize = BatchBleConfigBindInfo.Builder.blePoolSizeOf(b);
    }

    @Override
    public BatchBleConfigBindInfo.Builder rebuild() {
        return new BatchBleConfigBindInfo.Builder(this);
    }

    public static final class Builder extends BaseBindInfo.BaseBindInfoBuilder<Builder, BatchBleConfigBindInfo> {
        public String traceId;
        public String ssid;
        public String bssid;
        public String password;
        /**
         * Defaults to 35. The value is carried onto the built info, but calcTimeout does not use
         * it.
         */
        public int timeoutPer = 35;
        /**
         * Defaults to 3, and calcTimeout uses it as the divisor that groups devices into rounds.
         */
        public int blePoolSize = 3;
        public Set<String> deviceIds;

        public static String traceIdOf(Builder builder) {
            return builder.traceId;
        }

        public static String ssidOf(Builder builder) {
            return builder.ssid;
        }

        public static String bssidOf(Builder builder) {
            return builder.bssid;
        }

        public static String passwordOf(Builder builder) {
            return builder.password;
        }

        public static int timeoutPerOf(Builder builder) {
            return builder.timeoutPer;
        }

        public static int blePoolSizeOf(Builder builder) {
            return builder.blePoolSize;
        }

        public static Set deviceIdsOf(Builder builder) {
            return builder.deviceIds;
        }


        public BatchBleConfigBindInfo.Builder blePoolSize(int blePoolSize) {
            this.blePoolSize = blePoolSize;
            return this;
        }

        public BatchBleConfigBindInfo.Builder bssid(String bssid) {
            this.bssid = bssid;
            return this;
        }

        public BatchBleConfigBindInfo.Builder deviceIds(Set<String> deviceIds) {
            this.deviceIds = deviceIds;
            return this;
        }

        public BatchBleConfigBindInfo.Builder password(String password) {
            this.password = password;
            return this;
        }

        public BatchBleConfigBindInfo.Builder ssid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        @SuppressWarnings("unused")
        public BatchBleConfigBindInfo.Builder traceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        public Builder() {
        }

        /**
         * Rounds the device count divided by the pool size up, allows 30 per round, then adds 60.
         * For example, 7 ids with pool 3 give (7+2)/3 = 3 rounds and 3*30+30+30 = 150, while an
         * empty set gives 60. deviceIds must be non-null and blePoolSize non-zero; otherwise
         * size() throws NullPointerException or the division throws ArithmeticException.
         */
        public final int calcTimeout() {
            int size = this.deviceIds.size();
            int i = (size + this.blePoolSize - 1) / this.blePoolSize;
            int eachTimeout = 30;
            return i * eachTimeout + 30 + 30;
        }

        @Override
        public BatchBleConfigBindInfo build() {
            // The computed value replaces any timeout set earlier on the builder, and it must be
            // in mTimeout before the constructor passes it to the base class.
            this.mTimeout = calcTimeout();
            return new BatchBleConfigBindInfo(this);
        }

        /**
         * Copies every field from an existing info. Whatever timeout the base builder carries
         * over, the next build() recomputes it from the copied ids and pool size.
         */
        public Builder(BatchBleConfigBindInfo info) {
            super(info);
            this.ssid = BatchBleConfigBindInfo.ssidOf(info);
            this.bssid = BatchBleConfigBindInfo.bssidOf(info);
            this.password = BatchBleConfigBindInfo.passwordOf(info);
            this.deviceIds = BatchBleConfigBindInfo.deviceIdsOf(info);
            this.traceId = BatchBleConfigBindInfo.traceIdOf(info);
            this.blePoolSize = BatchBleConfigBindInfo.blePoolSizeOf(info);
            this.timeoutPer = info.getTimeoutPer();
        }
    }
}
