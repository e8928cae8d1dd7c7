/*
 * Holds a QR code string for a bind: Builder.code() stores it, null by default, build() copies it
 * into a new info, and rebuild() seeds a builder back from that info.
 */
package com.galdarix.uhome.usdk.bind;

public class QRCodeBindInfo extends BaseBindInfo<QRCodeBindInfo.Builder> {
    private String mQRCode;

    private QRCodeBindInfo(Builder builder) {
        super(builder);
        mQRCode = builder.mQRCode;
    }

    public static final class Builder extends BaseBindInfoBuilder<Builder, QRCodeBindInfo> {
        private String mQRCode;

        public Builder code(String val) {
            mQRCode = val;
            return this;
        }

        public Builder() {
            mQRCode = null;
        }

        /**
         * Private, so only rebuild() reaches it; super(info) handles the base fields.
         */
        private Builder(QRCodeBindInfo info) {
            super(info);
            mQRCode = info.mQRCode;
        }

        @Override
        public QRCodeBindInfo build() {
            return new QRCodeBindInfo(this);
        }
    }

    public String getQRCode() {
        return mQRCode;
    }

    @Override
    public Builder rebuild() {
        return new Builder(this);
    }
}
