/*
 * Holds the router credentials, the target device hotspot SSID and the options for a SoftAP bind;
 * AutoBindImpl builds one with its router info, the remaining time and security on. Builder.build
 * normalizes the router BSSID before the private constructor copies the builder fields and turns a
 * null password into an empty string. rebuild returns a private Builder copied from an existing
 * instance, which goes through the same normalization on its next build.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.library.common.util.NetUtil;

import java.util.List;
import java.util.Locale;

/**
 * SoftAp变量设置
 */
public class SoftApBindInfo extends BaseBindInfo<SoftApBindInfo.Builder> {

    public List<String> getUplusIds() {
        return mUplusIds;
    }


    public int getDnsEnable() {
        return dnsEnable;
    }

    public int getBleEnabled() {
        return bleEnabled;
    }

    public int getRestartStrat() {

        return restartStart;
    }

    public int getHumanPresence() {
        return humanPresence;
    }

    public boolean getCreateGwSubNet() {
        return createGwSubNet;
    }

    private String mSsid;
    private String mBssid;
    private String mPassword;
    private List<String> mUplusIds;
    private String mIotDeviceSSID;

    private boolean mSecurity;
    private boolean mTimerValidInBackground;
    private String mIotDevBssid;

    /**
     * Initialized to 0 and assigned nowhere else, so getDnsEnable returns 0 for every instance.
     */
    private int dnsEnable = 0;

    /**
     * Initialized to 0 and assigned nowhere else, so getBleEnabled returns 0 for every instance.
     */
    private int bleEnabled = 0;

    /**
     * Copied from the builder, where a new Builder sets -1; the builder setters for this field and
     * humanPresence are private, so nothing outside Builder changes them.
     */
    private int restartStart;

    private int humanPresence;

    private boolean createGwSubNet;

    private SoftApBindInfo(Builder builder) {
        super(builder);
        mSsid = builder.mSsid;
        mBssid = builder.mBssid;
        // A null password becomes "", so getPassword never returns null.
        mPassword = builder.mPassword == null ? "" : builder.mPassword;
        mUplusIds = builder.mUplusIds;
        mSecurity = builder.mSecurity;
        mTimerValidInBackground = builder.mTimerValidInBackground;
        mIotDevBssid = builder.mIotDevBssid;
        mIotDeviceSSID = builder.mIotDeviceSSID;
        restartStart = builder.restartStart;
        humanPresence = builder.humanPresence;
        createGwSubNet = builder.createGwSubNet;
    }


    /**
     * @return the mBssid
     */
    public String getBssid() {
        return mBssid;
    }

    /**
     * @return the mPassword
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * @return the mSsid
     */
    public String getSsid() {
        return mSsid;
    }

    public boolean isSecurity() {
        return mSecurity;
    }

    public boolean isTimerValidInBackground() {
        return mTimerValidInBackground;
    }

    public String getIotDeviceSSID() {
        return mIotDeviceSSID;
    }


    @Override
    public Builder rebuild() {
        return new Builder(this);
    }


    /**
     * SoftApBindInfo Builder类
     */
    public static final class Builder extends BaseBindInfo.BaseBindInfoBuilder<Builder, SoftApBindInfo> {

        private String mSsid;
        private String mBssid;
        private String mPassword;
        private List<String> mUplusIds;

        private boolean mSecurity;
        private boolean mTimerValidInBackground;
        private String mIotDevBssid;
        private String mIotDeviceSSID;

        private int restartStart;

        private int humanPresence;
        private boolean createGwSubNet = false; // 是否创建网关子网

        public Builder() {
            super();
            mSsid = null;
            mBssid = null;
            mPassword = null;
            mUplusIds = null;
            mSecurity = false;
            // A new builder defaults to timers valid in the background; AutoBindImpl overrides
            // this with false.
            mTimerValidInBackground = true;
            mIotDevBssid = null;
            restartStart = -1;
            humanPresence = -1;
            createGwSubNet = false;
        }

        @Deprecated
        public Builder iotDevBssid(String mIotDevBssid) {
            // The value passes through NetUtil.correctBSSID, as the router BSSID does.
            this.mIotDevBssid = NetUtil.correctBSSID(mIotDevBssid);
            return this;
        }

        public Builder iotDeviceSSID(String mIotDeviceSSID) {
            this.mIotDeviceSSID = mIotDeviceSSID;
            return this;
        }


        /**
         * 设置soft AP的路由器信息
         *
         * @param ssid     路由器SSID
         * @param bssid    路由器BSSID, 可以为null
         * @param password 密码
         */
        public Builder routerInfo(String ssid, String bssid, String password) {
            this.mSsid = ssid;
            // The BSSID may be null; it passes through NetUtil.correctBSSID here and through
            // parseBssid again at build.
            this.mBssid = NetUtil.correctBSSID(bssid);
            this.mPassword = password;
            return this;
        }

        public Builder security(boolean security) {
            this.mSecurity = security;
            return this;
        }

        public Builder timerValidInBackground(boolean valid) {
            this.mTimerValidInBackground = valid;
            return this;
        }

        private Builder setRestartStart(int restartStart) {
            this.restartStart = restartStart;
            return this;
        }

        private Builder setHumanPresence(int humanPresence) {
            this.humanPresence = humanPresence;
            return this;
        }

        public Builder createBleMeshGWSubNet(boolean createGwSubNet) {
            this.createGwSubNet = createGwSubNet;
            return this;
        }

        @Override
        public SoftApBindInfo build() {
            // parseBssid runs on every build, so an info made by rebuild is normalized again; text
            // that is already normalized, such as "0A0B1C023D4E", has no separators and passes
            // unchanged.
            this.parseBssid();
            return new SoftApBindInfo(this);
        }

        // 以下Builder用于rebuild时使用
        private Builder(SoftApBindInfo bindInfo) {
            super(bindInfo);
            mSsid = bindInfo.mSsid;
            mBssid = bindInfo.mBssid;
            mPassword = bindInfo.mPassword;
            mUplusIds = bindInfo.mUplusIds;
            mSecurity = bindInfo.mSecurity;
            mTimerValidInBackground = bindInfo.mTimerValidInBackground;
            mIotDevBssid = bindInfo.mIotDevBssid;
            mIotDeviceSSID = bindInfo.mIotDeviceSSID;
            restartStart = bindInfo.restartStart;
            humanPresence = bindInfo.humanPresence;
            createGwSubNet = bindInfo.createGwSubNet;
        }

        /**
         * Normalizes mBssid to upper-case hex without separators: null becomes "", each non-hex
         * character becomes ':', the text is split there, and each one-character group gets a
         * leading 0. For example, "a:b:1c:2:3d:4e" upper-cases to "A:B:1C:2:3D:4E", splits into A,
         * B, 1C, 2, 3D and 4E, and becomes "0A0B1C023D4E". Empty groups from adjacent separators
         * add nothing, and an exception leaves mBssid as it was after the null check.
         */
        private void parseBssid() {
            if (mBssid == null) {
                mBssid = "";
            }
            try {
                final String upCase = mBssid.toUpperCase();
                final String splitSymbol = ":";

                //过滤字符串，非[A-F][0-9]的字符替换为:
                String filter = upCase.replaceAll("[^0-9A-F]", splitSymbol);
                //分割":"
                String[] sArray = filter.split(splitSymbol);
                StringBuilder sb = new StringBuilder();

                //重新拼装sb，单个字符前补0
                for (int i = 0; i < sArray.length; i++) {
                    if (sArray[i].length() == 1) {
                        // Formatting 0 with %d yields "0", so a group "2" becomes "02".
                        sArray[i] = String.format(Locale.ROOT, "%d%s", 0, sArray[i]);
                    }
                    sb.append(sArray[i]);
                }
                mBssid = sb.toString();
            } catch (Exception e) {
            }
        }

    }

}
