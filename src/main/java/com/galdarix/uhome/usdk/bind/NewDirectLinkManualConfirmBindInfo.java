/*
 * Carries the configurable device for a bind that needs a manual confirmation, as a value fixed
 * once its nested Builder runs build(). build() copies the builder's device into a new info, and
 * rebuild() seeds a new builder from an existing info, so one field can change without touching
 * the original.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

public class NewDirectLinkManualConfirmBindInfo extends BaseBindInfo<NewDirectLinkManualConfirmBindInfo.Builder> {
    private ConfigurableDevice mConfigurableDevice;

    private NewDirectLinkManualConfirmBindInfo(Builder builder) {
        super(builder);
        mConfigurableDevice = builder.configurableDevice;
    }

    public static final class Builder extends BaseBindInfoBuilder<Builder, NewDirectLinkManualConfirmBindInfo> {
        private ConfigurableDevice configurableDevice;

        public Builder setConfigurableDevice(ConfigurableDevice configurableDevice) {
            this.configurableDevice = configurableDevice;
            return this;
        }

        public Builder() {
        }

        /**
         * Private, so only rebuild() can seed a builder from an info; super(info) handles the base
         * fields before the device is copied.
         */
        private Builder(NewDirectLinkManualConfirmBindInfo info) {
            super(info);
            this.configurableDevice = info.mConfigurableDevice;
        }

        @Override
        public NewDirectLinkManualConfirmBindInfo build() {
            return new NewDirectLinkManualConfirmBindInfo(this);
        }
    }


    public ConfigurableDevice getConfigurableDevice() {
        return mConfigurableDevice;
    }

    @Override
    public Builder rebuild() {
        return new Builder(this);
    }
}
