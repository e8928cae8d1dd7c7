/*
 * Wraps a QR code string for authorisation: the Builder's code() sets it, null by default, and
 * rebuild() returns a builder seeded from the info.
 */
package com.galdarix.uhome.usdk.bind;

public class QRCodeAuthInfo extends BaseBindInfo<QRCodeAuthInfo.Builder> {
    private String QRCodeUrl;

    private QRCodeAuthInfo(Builder builder) {
        super(builder);
        QRCodeUrl = builder.QRCodeUrl;
    }

    public static final class Builder extends BaseBindInfoBuilder<Builder, QRCodeAuthInfo> {
        private String QRCodeUrl;

        public Builder code(String val) {
            QRCodeUrl = val;
            return this;
        }

        public Builder() {
            QRCodeUrl = null;
        }

        private Builder(QRCodeAuthInfo info) {
            super(info);
            QRCodeUrl = info.QRCodeUrl;
        }

        @Override
        public QRCodeAuthInfo build() {
            return new QRCodeAuthInfo(this);
        }
    }

    /**
     * Returns the value stored by Builder.code(), kept in the field QRCodeUrl; null if code() was
     * never called.
     */
    public String getQRCode() {
        return QRCodeUrl;
    }

    @Override
    public Builder rebuild() {
        return new Builder(this);
    }
}
