/*
 * Carries the parameters of a batch bind on top of what BaseBindInfo holds: the wrapped devices,
 * the Wi-Fi network, a token and port, a device MAC, a mode and timeoutPer. Values flow one way.
 * Builder2 setters fill mutable fields, build() hands the builder to the constructor, which stores
 * each value in a final field, and rebuild() starts a new builder from an existing instance so
 * some values can be changed and a new instance built.
 */
package app.qualetix;

import com.galdarix.uhome.usdk.bind.BaseBindInfo;

import java.util.List;

import app.batchdevice.DeviceWrapper;

/**
 * Built values are final. rebuild() returns a builder holding the same values. The devices list
 * reference is shared, not copied.
 */
public class BatchBindInfo extends BaseBindInfo<BatchBindInfo.Builder2> {

    /**
     * Any change to the list's contents is seen by this instance and by every builder or rebuilt
     * instance holding the same reference.
     */
    public final List<DeviceWrapper> devices;
    public final String bssid, ssid, password, token;
    public final String deviceMac;
    public final int mode, timeoutPer, port;

    public int getTimeoutPer() {
        return timeoutPer;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getToken()  {
        return token;
    }

    public int getPort() {
        return port;
    }

    public String getBSSID() {
        return bssid;
    }

    public List<DeviceWrapper> getDevices() {
        return devices;
    }

    public int getMode() {
        return mode;
    }

    public String getPassword() {
        return password;
    }

    public String getSsid() {
        return ssid;
    }

    @Override
    public Builder2 rebuild() {
        return new Builder2(this);
    }

    /**
     * super(builder) runs first so BaseBindInfo takes its own values. Each field is read once, so
     * setting a field on the builder later does not change this instance.
     */
    public BatchBindInfo(Builder2 builder) {
        super(builder);
        this.devices = builder.devices;
        this.mode = builder.mode;
        this.ssid = builder.ssid;
        this.bssid = builder.bssid;
        this.password = builder.password;
        this.token = builder.token;
        this.port = builder.port;
        this.deviceMac = builder.deviceMac;
        this.timeoutPer = builder.timeoutPer;
    }

    /**
     * Its type parameters tie the base builder's setters and build() to Builder2 and
     * BatchBindInfo, so chained calls keep returning this builder.
     */
    public static final class Builder2 extends BaseBindInfo.BaseBindInfoBuilder<Builder2, BatchBindInfo> {
        public List<DeviceWrapper> devices;
        public String bssid, ssid, password, token;
        public String deviceMac;
        /**
         * From a fresh builder, timeoutPer defaults to 60 while mode and port default to 0.
         */
        public int mode, timeoutPer = 60, port;

        public Builder2() {}

        /**
         * Copies every field. A new field must be added here, in the BatchBindInfo constructor and
         * as a final field.
         */
        public Builder2(BatchBindInfo info) {
            // The base class copies its own values from info before this class's fields are
            // filled.
            super(info);
            this.devices = info.devices;
            this.mode = info.mode;
            this.ssid = info.ssid;
            this.bssid = info.bssid;
            this.password = info.password;
            this.token = info.token;
            this.port = info.port;
            this.deviceMac = info.deviceMac;
            this.timeoutPer = info.timeoutPer;
        }

        public Builder2 setDevices(List<DeviceWrapper> devices) {
            this.devices = devices;
            return this;
        }

        public Builder2 setMode(int mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Calling this again replaces all three values, and passing null for one clears it.
         */
        public Builder2 setNetwork(String ssid, String bssid, String password) {
            this.ssid = ssid;
            this.bssid = bssid;
            this.password = password;
            return this;
        }

        /**
         * Token and port are always set together.
         */
        public Builder2 setTokenAndPort(String token, int port) {
            this.token = token;
            this.port = port;
            return this;
        }

        public Builder2 setDeviceMac(String deviceMac) {
            this.deviceMac = deviceMac;
            return this;
        }

        public Builder2 setTimeoutPer(int timeoutPer) {
            this.timeoutPer = timeoutPer;
            return this;
        }

        /**
         * May be called more than once. Each call returns a new instance, and all of them share
         * the same devices list.
         */
        @Override
        public BatchBindInfo build() {
            return new BatchBindInfo(this);
        }
    }
}
