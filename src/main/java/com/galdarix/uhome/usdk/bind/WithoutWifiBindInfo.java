/*
 * BLE bind info that adds a wifiEnhance flag on top of BaseBleBindInfo. The flag stays false
 * unless the builder's public field is set, and rebuild copies it into a new Builder.
 */
package com.galdarix.uhome.usdk.bind;

public final class WithoutWifiBindInfo extends BaseBleBindInfo<WithoutWifiBindInfo.Builder> {

    public boolean getWifiEnhance() {
        return wifiEnhance;
    }

    public final boolean wifiEnhance;

    public WithoutWifiBindInfo(Builder builder) {
        super(builder);
        wifiEnhance = builder.wifiEnhance;
    }

    @Override
    public Builder rebuild() {
        return new Builder(this);
    }

    /**
     * BindInfo Builder类
     */
    public static final class Builder extends BaseBleBindInfo.BaseBleBindInfoBuilder<Builder, WithoutWifiBindInfo> {

        /**
         * Has no setter method, so callers assign this public field directly before build.
         */
        public boolean wifiEnhance = false;

        public Builder() {
            super();
        }

        /**
         * 生成BindInfo
         *
         * @return BindInfo.
         */
        @Override
        public WithoutWifiBindInfo build() {
            return new WithoutWifiBindInfo(this);
        }

        public Builder(WithoutWifiBindInfo bindInfo) {
            super(bindInfo);
            wifiEnhance = bindInfo.wifiEnhance;
        }

    }


}
