/*
 * Describes binding a slave device under a master device, together with an uplus id, a product
 * code and an extend info string. The Builder starts all four at null, and its setters return the
 * builder for chaining. build() copies the values into a new info that has only getters, so the
 * info does not change afterwards. rebuild() returns a builder seeded from an info's fields and
 * base part, to make a changed copy.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.api.uSDKDevice;

public class SlaveDeviceBindInfo extends BaseBindInfo<SlaveDeviceBindInfo.Builder> {
    /**
     * Holds the same device reference the builder was given; no copy is made.
     */
    private uSDKDevice masterDevice;
    private String uplusID;
    private String productCode;
    private String extendInfo;

    private SlaveDeviceBindInfo(Builder builder) {
        super(builder);
        masterDevice = builder.masterDevice;
        uplusID = builder.uplusID;
        productCode = builder.productCode;
        extendInfo = builder.extendInfo;
    }

    public static final class Builder extends BaseBindInfoBuilder<SlaveDeviceBindInfo.Builder, SlaveDeviceBindInfo> {
        private uSDKDevice masterDevice;
        private String uplusID;
        private String productCode;
        private String extendInfo;

        public Builder masterDevice(uSDKDevice val) {
            masterDevice = val;
            return this;
        }

        public Builder uplusID(String val) {
            uplusID = val;
            return this;
        }

        public Builder productCode(String val) {
            productCode = val;
            return this;
        }

        public Builder extendInfo(String val) {
            extendInfo = val;
            return this;
        }

        /**
         * The nulls are written out here, and build() does not check that any of these values were
         * set.
         */
        public Builder() {
            masterDevice = null;
            uplusID = null;
            productCode = null;
            extendInfo = null;
        }

        private Builder(SlaveDeviceBindInfo info) {
            super(info);
            masterDevice = info.masterDevice;
            uplusID = info.uplusID;
            productCode = info.productCode;
            extendInfo = info.extendInfo;
        }

        @Override
        public SlaveDeviceBindInfo build() {
            return new SlaveDeviceBindInfo(this);
        }
    }

    public String getUplusID() {
        return uplusID;
    }

    public uSDKDevice getMasterDevice() {
        return masterDevice;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    @Override
    public Builder rebuild() {
        return new Builder(this);
    }
}
