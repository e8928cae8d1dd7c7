/*
 * Bind info for a camera bound by QR code, holding the Wi-Fi ssid, password and BSSID, a user id,
 * a product code, a QR image size and a timeout for querying the QR code. The Builder collects
 * these values, the private constructor copies them, and rebuild() goes back through a private
 * Builder constructor. Two getters supply defaults when read rather than at build time, so the
 * stored fields may stay null while callers still see a value.
 */
package com.galdarix.uhome.usdk.bind;

import android.text.TextUtils;

public class CameraQRCodeBindInfo extends BaseBindInfo<CameraQRCodeBindInfo.Builder> {
    private String uplusID;
    private String ssid;
    private String password;
    private String productCode;
    private String BSSID;
    private String QRCodeImgSize;
    /**
     * Final while the other fields are not. None of the fields has a setter, so all are fixed
     * after build.
     */
    private final double queryQRCodeTimeoutInterval;

    public String getBSSID() {
        // A null BSSID reads as an empty string, while an empty one passes through unchanged.
        return (BSSID == null) ? "" : BSSID;
    }

    public String getPassword() {
        return password;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getQRCodeImgSize() {
        // Both null and empty sizes read as "311", using Android's TextUtils.isEmpty.
        return TextUtils.isEmpty(QRCodeImgSize) ? "311" : QRCodeImgSize;
    }

    public double getQueryQRCodeTimeoutInterval() {
        return queryQRCodeTimeoutInterval;
    }

    public String getSsid() {
        return ssid;
    }

    public String getUplusID() {
        return uplusID;
    }

    private CameraQRCodeBindInfo(Builder builder) {
        super(builder);
        this.ssid = builder.ssid;
        this.password = builder.password;
        this.uplusID = builder.uplusID;
        this.productCode = builder.productCode;
        this.BSSID = builder.BSSID;
        this.QRCodeImgSize = builder.QRCodeImgSize;
        this.queryQRCodeTimeoutInterval = builder.queryQRCodeTimeoutInterval;
    }

    @Override
    public Builder rebuild() {
        return new Builder(this);
    }

    public static final class Builder extends BaseBindInfoBuilder<Builder, CameraQRCodeBindInfo> {
        private String ssid;
        private String password;
        private String uplusID;
        private String productCode;
        private String BSSID;
        private String QRCodeImgSize;
        /**
         * If left unset it is 0.0, the Java default for a double, and that value is copied as is.
         */
        private double queryQRCodeTimeoutInterval;

        public Builder BSSID(String bssid) {
            this.BSSID = bssid;
            return this;
        }

        public Builder QRCodeImgSize(String size) {
            this.QRCodeImgSize = size;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder productCode(String productCode) {
            this.productCode = productCode;
            return this;
        }

        public Builder queryQRCodeTimeoutInterval(double queryQRCodeTimeoutInterval) {
            this.queryQRCodeTimeoutInterval = queryQRCodeTimeoutInterval;
            return this;
        }

        public Builder ssid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        public Builder uplusID(String uplusID) {
            this.uplusID = uplusID;
            return this;
        }

        public Builder() {
        }

        @Override
        public CameraQRCodeBindInfo build() {
            return new CameraQRCodeBindInfo(this);
        }

        /**
         * Reached only through rebuild. Base fields plus all fields of this info are carried over.
         */
        private Builder(CameraQRCodeBindInfo cameraQRCodeBindInfo) {
            super(cameraQRCodeBindInfo);
            this.ssid = cameraQRCodeBindInfo.ssid;
            this.password = cameraQRCodeBindInfo.password;
            this.uplusID = cameraQRCodeBindInfo.uplusID;
            this.productCode = cameraQRCodeBindInfo.productCode;
            this.BSSID = cameraQRCodeBindInfo.BSSID;
            // Copies the raw stored QRCodeImgSize, not the "311" default, so a rebuilt info still
            // falls back to the default when read.
            this.QRCodeImgSize = cameraQRCodeBindInfo.QRCodeImgSize;
            this.queryQRCodeTimeoutInterval = cameraQRCodeBindInfo.queryQRCodeTimeoutInterval;
        }
    }
}
