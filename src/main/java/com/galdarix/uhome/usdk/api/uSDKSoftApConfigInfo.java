/*
 * Immutable SoftAP configuration with an SSID, password, timeout, security flag, an ID list and a
 * flag for keeping the timer valid in the background. The constructor is private, so instances
 * come only from Builder.build or the deprecated builder method, and both pass in the builder's
 * current values. Builder() sets the defaults, and Builder(info) starts from an existing
 * configuration so a changed copy can be built.
 */
package com.galdarix.uhome.usdk.api;

import java.util.List;

/**
 * softap的配置信息的封装类。
 *
 */
public class uSDKSoftApConfigInfo {

    private final String ssid;
    private final String password;    // 默认值为""
    private final int timeout;        // 默认值为60
    private final boolean security;        // 默认值为false
    /**
     * The list is stored and returned as the same reference, not a copy.
     */
    private final List<String> uplusIDList;        // 默认值为null
    private final boolean timerValidInBackground;    // 默认值为true

    public static class Builder {
        /**
         * Builder() does not set ssid or security, so they start as null and false.
         */
        private String ssid;
        private String password;
        private int timeout;
        private boolean security;
        private List<String> uplusIDList;
        private boolean timerValidInBackground;

        public Builder() {
            password = "";
            timeout = 60;
            uplusIDList = null;
            timerValidInBackground = true;
        }

        /**
         * 构造uSDKSoftApConfigInfo实例对象。
         *
         * @return
         */
        public uSDKSoftApConfigInfo build() {
            return new uSDKSoftApConfigInfo(this);
        }

        /**
         * Gives the same result as build.
         */
        @Deprecated
        public uSDKSoftApConfigInfo builder() {
            return new uSDKSoftApConfigInfo(this);
        }

        public Builder configTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * A null password is allowed because the constructor turns it into "", so
         * routerInfo("home", null).build().getPassword() returns "".
         */
        public Builder routerInfo(String ssid, String password) {
            this.ssid = ssid;
            this.password = password;
            return this;
        }

        public Builder security(boolean security) {
            this.security = security;
            return this;
        }

        public Builder timerValidInBackground(boolean timerValidInBackground) {
            this.timerValidInBackground = timerValidInBackground;
            return this;
        }

        @Deprecated
        public Builder uplusIDList(List<String> idList) {
            this.uplusIDList = idList;
            return this;
        }

        /**
         * Copies every field, including the already normalized password, so rebuilding from a
         * built configuration keeps "" rather than null.
         */
        public Builder(uSDKSoftApConfigInfo info) {
            this.ssid = info.ssid;
            this.password = info.password;
            this.timeout = info.timeout;
            this.security = info.security;
            this.uplusIDList = info.uplusIDList;
            this.timerValidInBackground = info.timerValidInBackground;
        }
    }

    /**
     * The null check here covers both Builder paths, since routerInfo can pass null after
     * Builder() has set "".
     */
    private uSDKSoftApConfigInfo(Builder builder) {
        this.ssid = builder.ssid;
        this.password = builder.password == null ? "" : builder.password;
        this.timeout = builder.timeout;
        this.security = builder.security;
        this.uplusIDList = builder.uplusIDList;
        this.timerValidInBackground = builder.timerValidInBackground;
    }

    public String getPassword() {
        return password;
    }

    public String getSsid() {
        return ssid;
    }

    public int getTimeout() {
        return timeout;
    }

    public List<String> getUplusIDList() {
        return uplusIDList;
    }

    public boolean isSecurity() {
        return security;
    }

    public boolean isTimerValidInBackground() {
        return timerValidInBackground;
    }

    @Override
    public String toString() {
        // The password is not part of the string.
        return "uSDKSoftApConfigInfo{" +
                "ssid='" + ssid + '\'' +
                ", timeout=" + timeout +
                ", security=" + security +
                ", uplusIDList=" + uplusIDList +
                ", timerValidInBackground=" + timerValidInBackground +
                '}';
    }
}
