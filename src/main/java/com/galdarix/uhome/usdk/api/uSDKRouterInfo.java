/*
 * Holds Wi-Fi router settings: SSID, password, BSSID, a timeout interval, a trace node and a
 * wifiEnhanced flag. The fields are public and can be set directly or through Builder, whose build
 * copies each setting into a new instance.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.trace.api.TraceNode;

/**
 * wifi路由信息封装
 *
 */

public class uSDKRouterInfo {

    public String ssid;
    public String password;
    public String bssid;
    public int timeoutInterval;
    public TraceNode traceNode;
    /**
     * Has no getter here and is read only through this public field.
     */
    public boolean wifiEnhanced;

    public String getBSSID() {
        return bssid;
    }

    public String getPassword() {
        return password;
    }

    public String getSSID() {
        return ssid;
    }

    public int getTimeoutInterval() {
        return timeoutInterval;
    }

    public TraceNode getuTraceNode() {
        return traceNode;
    }

    @Override
    public String toString() {
        // The password and wifiEnhanced are not part of the string.
        return "uSDKRouterInfo{" +
                "SSID='" + ssid + '\'' +
                ", BSSID='" + bssid + '\'' +
                ", timeoutInterval=" + timeoutInterval +
                ", uTraceNode=" + traceNode +
                '}';
    }

    public static class Builder {

        public String ssid;
        public String password;
        public String bssid;
        public String extraLabel;
        public int extraNumber;
        public String extraText;
        public int timeoutInterval;
        public TraceNode traceNode;
        /**
         * Defaults to false; the other fields keep Java's defaults, null strings and a timeout
         * interval of 0, unless their setters are called.
         */
        public boolean wifiEnhanced = false;

        public Builder setBSSID(String BSSID) {
            this.bssid = BSSID;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setSSID(String SSID) {
            this.ssid = SSID;
            return this;
        }

        public Builder setTimeoutInterval(int timeoutInterval) {
            this.timeoutInterval = timeoutInterval;
            return this;
        }

        public Builder setuTraceNode(TraceNode traceNode) {
            this.traceNode = traceNode;
            return this;
        }

        public Builder setWifiEnhanced(boolean wifiEnhanced) {
            this.wifiEnhanced = wifiEnhanced;
            return this;
        }

        /**
         * Strings and the trace node are copied by reference; the builder stays usable, and each
         * build returns a new instance with the current values.
         */
        public uSDKRouterInfo build() {
            uSDKRouterInfo info = new uSDKRouterInfo();
            info.bssid = bssid;
            info.password = password;
            info.ssid = ssid;
            info.timeoutInterval = timeoutInterval;
            info.traceNode = traceNode;
            info.wifiEnhanced = wifiEnhanced;
            return info;
        }
    }
}
