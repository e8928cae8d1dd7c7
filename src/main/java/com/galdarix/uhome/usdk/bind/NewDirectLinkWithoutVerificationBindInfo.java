/*
 * A BLE bind info with no fields of its own: everything comes from BaseBleBindInfo through
 * super(builder), and rebuild() returns a builder seeded from the info through a private
 * constructor that only this class can call.
 */
package com.galdarix.uhome.usdk.bind;

public class NewDirectLinkWithoutVerificationBindInfo extends BaseBleBindInfo<NewDirectLinkWithoutVerificationBindInfo.Builder> {
    private NewDirectLinkWithoutVerificationBindInfo(Builder builder) {
        super(builder);
    }

    public static final class Builder extends BaseBleBindInfoBuilder<Builder, NewDirectLinkWithoutVerificationBindInfo> {

        public Builder() {
        }

        private Builder(NewDirectLinkWithoutVerificationBindInfo info) {
            super(info);
        }

        @Override
        public NewDirectLinkWithoutVerificationBindInfo build() {
            return new NewDirectLinkWithoutVerificationBindInfo(this);
        }
    }

    @Override
    public Builder rebuild() {
        return new Builder(this);
    }
}
