/*
 * Describes a one-key connect bind for a list of configurable devices plus a router device, fixed
 * after build(). The Builder starts with a timeout of 90 and a null device list and router.
 * rebuild() copies an info's timeout, list and router back into a builder for a changed copy.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import java.util.List;

public class OneKeyConnectBindInfo extends BaseBindInfo<OneKeyConnectBindInfo.Builder> {
    /**
     * The list reference is kept as the builder had it, not copied, so later changes made through
     * that list show through here.
     */
    private final List<ConfigurableDevice> devicesInfo;
    private final uSDKDevice routerDevice;

    public OneKeyConnectBindInfo(Builder builder) {
        super(builder);
        devicesInfo = builder.devicesInfo;
        routerDevice = builder.routerDevice;
    }

    public static final class Builder extends BaseBindInfoBuilder<Builder, OneKeyConnectBindInfo> {
        private List<ConfigurableDevice> devicesInfo;
        private uSDKDevice routerDevice;

        public Builder() {
            mTimeout = 90;
            devicesInfo = null;
            routerDevice = null;
        }

        public Builder devicesInfo(List<ConfigurableDevice> val) {
            devicesInfo = val;
            return this;
        }

        public Builder routerDevice(uSDKDevice val) {
            routerDevice = val;
            return this;
        }

        @Override
        public Builder timeout(int val) {
            mTimeout = val;
            // Values above 30 up to 32 become 32: 31 turns into 32, while 30 and 33 pass
            // unchanged; no other range check is made here.
            if (mTimeout > 30 && mTimeout <= 32) {
                mTimeout = 32;
            }
            return this;
        }

        private Builder(OneKeyConnectBindInfo info) {
            super(info);
            mTimeout = info.getTimeout();
            devicesInfo = info.devicesInfo;
            routerDevice = info.routerDevice;
        }

        @Override
        public OneKeyConnectBindInfo build() {
            return new OneKeyConnectBindInfo(this);
        }
    }

    public List<ConfigurableDevice> getDevicesInfo() {
        return devicesInfo;
    }

    public uSDKDevice getRouterDevice() {
        return routerDevice;
    }

    @Override
    public Builder rebuild() {
        return new Builder(this);
    }
}
