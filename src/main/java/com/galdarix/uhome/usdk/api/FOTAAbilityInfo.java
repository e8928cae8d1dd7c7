/*
 * Holds an immutable snapshot of a device's firmware-update abilities: connection state, update
 * channel, function version and sleep state. Instances are built from a Builder, whose fields are
 * copied once in the constructor. newBuilder starts a Builder pre-filled from an existing
 * snapshot, so a changed copy can be built while the original stays as it was.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.api.DeviceStatus;

public class FOTAAbilityInfo {

    public final DeviceStatus connectionState;
    public final FOTAChannel fotaChannel;
    public final int fotaFunctionVersion;
    public final DeviceSleepState sleepState;

    /**
     * Reads each builder field once, so changing the builder afterwards does not affect this
     * instance.
     */
    public FOTAAbilityInfo(Builder builder) {
        this.fotaChannel = builder.fotaChannel;
        this.fotaFunctionVersion = builder.fotaFunctionVersion;
        this.connectionState = builder.connectionState;
        this.sleepState = builder.sleepState;
    }

    public DeviceStatus getConnectionState() {
        return connectionState;
    }

    public FOTAChannel getFotaChannel() {
        return fotaChannel;
    }

    public int getFotaFunctionVersion() {
        return fotaFunctionVersion;
    }

    public DeviceSleepState getSleepState() {
        return sleepState;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        public FOTAChannel fotaChannel;
        public int fotaFunctionVersion;
        public DeviceStatus connectionState;
        public DeviceSleepState sleepState;

        /**
         * Fields left unset stay null, and the function version stays 0.
         */
        public Builder() {
        }

        public Builder(FOTAAbilityInfo fotaAbilityInfo) {
            this.fotaChannel = fotaAbilityInfo.fotaChannel;
            this.fotaFunctionVersion = fotaAbilityInfo.fotaFunctionVersion;
            this.connectionState = fotaAbilityInfo.connectionState;
            this.sleepState = fotaAbilityInfo.sleepState;
        }

        public Builder setFotaChannel(FOTAChannel fotaChannel) {
            this.fotaChannel = fotaChannel;
            return this;
        }

        public Builder setFotaFunctionVersion(int fotaFunctionVersion) {
            this.fotaFunctionVersion = fotaFunctionVersion;
            return this;
        }

        public Builder setConnectionState(DeviceStatus connectionState) {
            this.connectionState = connectionState;
            return this;
        }

        public Builder setSleepState(DeviceSleepState sleepState) {
            this.sleepState = sleepState;
            return this;
        }

        public FOTAAbilityInfo build() {
            return new FOTAAbilityInfo(this);
        }
    }
}
