/*
 * Bind info that carries a list of DeviceWrapper entries on top of BaseBindInfo; it is built
 * through Builder2, and rebuild turns it back into a Builder2.
 */
package com.galdarix.uhome.usdk.bind;

import app.batchdevice.DeviceWrapper;

import java.util.List;

public class DeviceListBindInfo extends BaseBindInfo<DeviceListBindInfo.Builder2> {

    /**
     * Taken by reference from the builder, so a rebuilt builder and the new info hold the same
     * list object; null when setDevices was never called.
     */
    public final List<DeviceWrapper> devices;

    public DeviceListBindInfo(Builder2 builder2) {
        super(builder2);
        devices = builder2.devices;
    }

    public List<DeviceWrapper> getDevices() {
        return devices;
    }

    @Override
    public Builder2 rebuild() {
        return new Builder2(this);
    }

    public static class Builder2 extends BaseBindInfo.BaseBindInfoBuilder<Builder2, DeviceListBindInfo> {

        public List<DeviceWrapper> devices;

        public Builder2() {
        }

        public Builder2(DeviceListBindInfo bindInfo) {
            super(bindInfo);
            this.devices = bindInfo.devices;
        }

        @Override
        public DeviceListBindInfo build() {
            return new DeviceListBindInfo(this);
        }

        public Builder2 setDevices(List<DeviceWrapper> devices) {
            this.devices = devices;
            return this;
        }
    }
}
