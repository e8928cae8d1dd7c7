/*
 * Holds a configurable device and a verification code for a bind, fixed once built. Callers set
 * both on a Builder and call build(), which copies them into a new info. rebuild() goes the other
 * way, returning a builder seeded from the info, so a changed copy can be made while the first
 * info stays as it was.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

public class NewDirectLinkVerificationCodeBindInfo extends BaseBindInfo<NewDirectLinkVerificationCodeBindInfo.Builder> {
    private ConfigurableDevice mConfigurableDevice;
    /**
     * Null when the builder never received a code; build() does not check it.
     */
    private String mVerificationCode;

    private NewDirectLinkVerificationCodeBindInfo(Builder builder) {
        super(builder);
        mConfigurableDevice = builder.configurableDevice;
        mVerificationCode = builder.verificationCode;
    }

    public static final class Builder extends BaseBindInfoBuilder<Builder, NewDirectLinkVerificationCodeBindInfo> {
        private ConfigurableDevice configurableDevice;
        private String verificationCode;

        public Builder setConfigurableDevice(ConfigurableDevice configurableDevice) {
            this.configurableDevice = configurableDevice;
            return this;
        }

        /**
         * Stored as given: a null or empty code is not rejected here.
         */
        public Builder setVerificationCode(String verificationCode) {
            this.verificationCode = verificationCode;
            return this;
        }

        public Builder() {
        }

        /**
         * Seeds a builder from an existing info through super(info), its configurable device and
         * its verification code; rebuild() uses it.
         */
        public Builder(NewDirectLinkVerificationCodeBindInfo info) {
            super(info);
            this.configurableDevice = info.getConfigurableDevice();
            this.verificationCode = info.getVerificationCode();
        }

        @Override
        public NewDirectLinkVerificationCodeBindInfo build() {
            return new NewDirectLinkVerificationCodeBindInfo(this);
        }
    }

    public ConfigurableDevice getConfigurableDevice() {
        return mConfigurableDevice;
    }

    public String getVerificationCode() {
        return mVerificationCode;
    }

    @Override
    public Builder rebuild() {
        return new Builder(this);
    }
}
