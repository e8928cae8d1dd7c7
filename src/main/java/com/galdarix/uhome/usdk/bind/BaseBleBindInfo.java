/*
 * Base for Bluetooth bind info that adds the ConfigurableDevice to be configured. The value is
 * taken from the builder, or copied back into a new builder when an instance is rebuilt. A
 * deprecated setter keeps the field mutable, so a value set that way is also what a later rebuild
 * copies.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

/**
 * 蓝牙配网信息基类
 */
@SuppressWarnings("unused")
public abstract class BaseBleBindInfo<B extends BaseBleBindInfo.BaseBleBindInfoBuilder> extends BaseBindInfo<B> {

    // 蓝牙可配置信息
    private ConfigurableDevice mConfigurableDevice;

    public BaseBleBindInfo(B builder) {
        super(builder);
        mConfigurableDevice = builder.mConfigurableDevice;
    }

    /**
     * 获取蓝牙可配置信息
     *
     * @return ConfigurableDevice
     */
    public ConfigurableDevice getConfigurableDevice() {
        return mConfigurableDevice;
    }

    /**
     * use {@link BaseBleBindInfoBuilder#setConfigurableDevice} instead.
     */
    @Deprecated
    public void setConfigurableDevice(ConfigurableDevice configurableDevice) {
        this.mConfigurableDevice = configurableDevice;
    }

    /**
     * 建造者
     */
    public abstract static class BaseBleBindInfoBuilder<B extends BaseBindInfoBuilder, I extends BaseBleBindInfo> extends BaseBindInfoBuilder<B, I> {
        // 蓝牙可配置信息
        public ConfigurableDevice mConfigurableDevice;

        public BaseBleBindInfoBuilder() {
        }

        public BaseBleBindInfoBuilder(I bindInfo) {
            super(bindInfo);
            this.mConfigurableDevice = bindInfo.getConfigurableDevice();
        }

        /**
         * 传入蓝牙可配置信息
         */
        public B setConfigurableDevice(ConfigurableDevice configurableDevice) {
            this.mConfigurableDevice = configurableDevice;
            // The unchecked cast returns the concrete builder type B, so calls can keep chaining
            // on subclass setters.
            return (B) this;
        }
    }
}
