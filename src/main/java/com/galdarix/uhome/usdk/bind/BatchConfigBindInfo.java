/*
 * Immutable bind request for configuring a list of ConfigurableDevice objects onto one Wi-Fi
 * network, described by ssid, bssid and password. It also carries a trace id, a per-device timeout
 * and a pool size. The Builder's bssid setter normalizes the value with NetUtil.correctBSSID.
 * build() derives the total timeout from list size and pool size into mTimeout before the
 * constructor copies each field through the static accessors. rebuild() seeds a new Builder from
 * an instance so fields can be changed and built again.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.library.common.util.NetUtil;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import java.util.List;

public class BatchConfigBindInfo extends BaseBindInfo<BatchConfigBindInfo.Builder> {
    public final String traceId;
    public final String ssid;
    public final String bssid;
    public final String password;
    public final List<ConfigurableDevice> devices;
    public final int timeoutPer;
    public final int blePoolSize;

    public static String passwordOf(BatchConfigBindInfo b) {
        return b.password;
    }

    public static int blePoolSizeOf(BatchConfigBindInfo b) {
        return b.blePoolSize;
    }

    public static String traceIdOf(BatchConfigBindInfo b) {
        return b.traceId;
    }

    /**
     * Returns the list as a raw List; getDevices keeps the ConfigurableDevice element type.
     */
    public static List devicesOf(BatchConfigBindInfo b) {
        return b.devices;
    }

    public static int timeoutPerOf(BatchConfigBindInfo b) {
        return b.timeoutPer;
    }

    public static String ssidOf(BatchConfigBindInfo b) {
        return b.ssid;
    }

    public static String bssidOf(BatchConfigBindInfo b) {
        return b.bssid;
    }

    @Override
    public TraceNode getAppCsNode() {
        return super.getAppCsNode();
    }

    public int getBlePoolSize() {
        return blePoolSize;
    }

    public String getBssid() {
        return bssid;
    }

    public List<ConfigurableDevice> getDevices() {
        return devices;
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

    public BatchConfigBindInfo(BatchConfigBindInfo.Builder b) {
        super(b);
        this.traceId = BatchConfigBindInfo.Builder.traceIdOf(b);
        this.ssid = BatchConfigBindInfo.Builder.ssidOf(b);
        this.bssid = BatchConfigBindInfo.Builder.bssidOf(b);
        this.password = BatchConfigBindInfo.Builder.passwordOf(b);
        this.devices = BatchConfigBindInfo.Builder.devicesOf(b);
        this.timeoutPer = BatchConfigBindInfo.Builder.timeoutPerOf(b);
        this.blePoolSize = BatchConfigBindInfo.Builder.blePoolSizeOf(b);
    }

    @Override
    public BatchConfigBindInfo.Builder rebuild() {
        return new BatchConfigBindInfo.Builder(this);
    }

    public static final class Builder extends BaseBindInfo.BaseBindInfoBuilder<BatchConfigBindInfo.Builder, BatchConfigBindInfo> {
        public String traceId;
        public String ssid;
        public String bssid;
        public String password;
        public List<ConfigurableDevice> devices;
        /**
         * Defaults to 60 and can be changed through timeoutPer(). It is kept on the built info but
         * not used by calcTimeout.
         */
        public int timeoutPer = 60;
        /**
         * Defaults to 5, and calcTimeout uses it as the divisor that groups devices into rounds.
         */
        public int blePoolSize = 5;

        public static String traceIdOf(BatchConfigBindInfo.Builder builder) {
            return builder.traceId;
        }

        public static String ssidOf(BatchConfigBindInfo.Builder builder) {
            return builder.ssid;
        }

        public static String bssidOf(BatchConfigBindInfo.Builder builder) {
            return builder.bssid;
        }

        public static String passwordOf(BatchConfigBindInfo.Builder builder) {
            return builder.password;
        }

        public static List devicesOf(BatchConfigBindInfo.Builder builder) {
            return builder.devices;
        }

        public static int timeoutPerOf(BatchConfigBindInfo.Builder builder) {
            return builder.timeoutPer;
        }

        public static int blePoolSizeOf(BatchConfigBindInfo.Builder builder) {
            return builder.blePoolSize;
        }


        public BatchConfigBindInfo.Builder blePoolSize(int blePoolSize) {
            this.blePoolSize = blePoolSize;
            return this;
        }

        public BatchConfigBindInfo.Builder bssid(String bssid) {
            // The value passes through NetUtil.correctBSSID before it is stored. A bssid copied by
            // the rebuild constructor does not go through this call.
            this.bssid = NetUtil.correctBSSID(bssid);
            return this;
        }

        public BatchConfigBindInfo.Builder devices(List<ConfigurableDevice> devices) {
            this.devices = devices;
            return this;
        }

        public BatchConfigBindInfo.Builder password(String password) {
            this.password = password;
            return this;
        }

        public BatchConfigBindInfo.Builder ssid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        @SuppressWarnings("unused")
        public BatchConfigBindInfo.Builder timeoutPer(int timeoutPer) {
            this.timeoutPer = timeoutPer;
            return this;
        }

        public BatchConfigBindInfo.Builder traceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        public Builder() {
        }

        /**
         * With the default pool of 5, 12 devices give (12+4)/5 = 3 rounds, so 3*30+30+30 = 150.
         * Five devices give 1 round and 90, and an empty list gives 60. devices must be non-null
         * and blePoolSize non-zero, or size() or the division throws.
         */
        public final int calcTimeout() {
            int size = this.devices.size();
            int i = (size + this.blePoolSize - 1) / this.blePoolSize;
            int eachTimeout = 30;
            return i * eachTimeout + 30 + 30;
        }

        @Override
        public BatchConfigBindInfo build() {
            // Overwrites any mTimeout the caller set, because BaseBindInfo passes this value to
            // TimedBindInfo during construction.
            this.mTimeout = calcTimeout();
            return new BatchConfigBindInfo(this);
        }

        /**
         * Copies all seven fields, and the base builder copies the NFC data and inherited state.
         * The next build() recomputes the timeout from the copied list and pool size.
         */
        public Builder(BatchConfigBindInfo info) {
            super(info);
            this.ssid = BatchConfigBindInfo.ssidOf(info);
            this.bssid = BatchConfigBindInfo.bssidOf(info);
            this.password = BatchConfigBindInfo.passwordOf(info);
            this.devices = BatchConfigBindInfo.devicesOf(info);
            this.traceId = BatchConfigBindInfo.traceIdOf(info);
            this.blePoolSize = BatchConfigBindInfo.blePoolSizeOf(info);
            this.timeoutPer = BatchConfigBindInfo.timeoutPerOf(info);
        }
    }
}
