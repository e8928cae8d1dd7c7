/*
 * Holds the parameters of a BLE bind that also carries router credentials: SSID, BSSID, password,
 * a background check timeout crt (default 180) and two flags. Values are collected on Builder,
 * whose build normalizes the BSSID and then copies everything into the info. rebuild goes the
 * other way, seeding a Builder from an existing info so a changed copy can be built. After
 * construction only isQcBind and the inherited timeout can still change.
 */
package com.galdarix.uhome.usdk.bind;

/**
 * 蓝牙绑定信息
 */
public final class BLEBindInfo extends BaseBleBindInfo<BLEBindInfo.Builder> {

    private final String mSsid;
    private final String mBssid;
    private final String mPassword;
    private final int crt;
    private int isQcBind;
    private final boolean createGwSubNet;

    private BLEBindInfo(Builder builder) {
        super(builder);
        mSsid = builder.mSsid;
        mBssid = builder.mBssid;
        // A null password becomes an empty string, so getPassword never returns null.
        mPassword = builder.mPassword == null ? "" : builder.mPassword;
        crt = builder.crt;
        isQcBind = builder.isQcBind;
        createGwSubNet = builder.createGwSubNet;
    }

    public int getIsQcBind() {
        return isQcBind;
    }

    public String getBssid() {
        return mBssid;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getSsid() {
        return mSsid;
    }

    public int getCrt() {
        return crt;
    }

    public boolean getCreateGwSubNet() {
        return createGwSubNet;
    }

    @Override
    public Builder rebuild() {
        return new Builder(this);
    }

    /**
     * Writes the inherited mTimeout directly, so the timeout can change after build.
     */
    public void setTimeout(int timeout) {
        this.mTimeout = timeout;
    }

    public void setIsQcBind(int isQcBind) {
        this.isQcBind = isQcBind;
    }

    public final static class Builder extends BaseBleBindInfo.BaseBleBindInfoBuilder<Builder, BLEBindInfo> {

        private String mSsid = null;
        private String mBssid = null;
        private String mPassword = null;
        private int crt = 180;
        private int isQcBind;
        private boolean wifiEnhanced = false;
        private boolean createGwSubNet;

        public Builder() {
            super();
        }

        public Builder(BLEBindInfo info) {
            super(info);
            mSsid = info.mSsid;
            mBssid = info.mBssid;
            mPassword = info.mPassword;
            crt = info.crt;
            this.isQcBind = info.isQcBind;
            this.createGwSubNet = info.createGwSubNet;
        }

        private void parseBssid() {
            // Null becomes empty so the normalization below always has text to work on.
            if (mBssid == null) {
                mBssid = "";
            }
            try {
                // Uppercases, turns every non-hex character into ':', pads one-digit groups with a
                // leading zero and joins them without separators, so "a:b:cc-d:ee:ff" gives
                // "0A0BCC0DEEFF". An already normalized value passes through unchanged, so
                // rebuilding and building again gives the same result.
                String tempBssid = mBssid.toUpperCase().
                        replaceAll("[^0-9A-F]", ":");
                String[] splitBssid = tempBssid.split(":");
                StringBuilder stringbuilder = new StringBuilder();
                for (int i = 0; i < splitBssid.length; i++) {
                    if (splitBssid[i].length() == 1) {
                        splitBssid[i] = "0" + splitBssid[i];
                    }
                    stringbuilder.append(splitBssid[i]);
                }
                mBssid = stringbuilder.toString();
            } catch (Exception e) {
                // 格式化失败时忽略
            }
        }

        /**
         * 创建蓝牙网关和子设备网络
         */
        public Builder createBleMeshGWSubNet(boolean createGwSubNet) {
            this.createGwSubNet = createGwSubNet;
            return this;
        }

        /**
         * Stores the values as given; BSSID normalization waits until build.
         */
        public Builder routerInfo(String ssid, String bssid, String password) {
            mSsid = ssid;
            mBssid = bssid;
            mPassword = password;
            return this;
        }

        /**
         * 设置后台检测配网状态的超时时间
         *
         * @param seconds 超时时间
         * @return Builder
         */
        public Builder setCrt(int seconds) {
            crt = seconds;
            return this;
        }

        @Override
        public BLEBindInfo build() {
            // Normalizes mBssid in the builder itself before the info copies it.
            parseBssid();
            return new BLEBindInfo(this);
        }


    }

}
