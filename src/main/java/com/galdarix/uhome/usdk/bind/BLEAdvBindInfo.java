/*
 * BLE advertisement bind parameters that add nothing to BaseBleBindInfo. Instances come only from
 * Builder.build, and rebuild returns a Builder seeded from this instance for building modified
 * copies.
 */
package com.galdarix.uhome.usdk.bind;

public class BLEAdvBindInfo extends BaseBleBindInfo<BLEAdvBindInfo.Builder> {

    private BLEAdvBindInfo(Builder builder) {
        super(builder);
    }

    @Override
    public Builder rebuild() {
        return new Builder(this);
    }

    public final static class Builder extends BaseBleBindInfo.BaseBleBindInfoBuilder<Builder, BLEAdvBindInfo> {

        public Builder() {
        }

        public Builder(BLEAdvBindInfo info) {
            super(info);
        }

        @Override
        public BLEAdvBindInfo build() {
            return new BLEAdvBindInfo(this);
        }
    }
}
