/*
 * Carries a set of device IDs and a delay in milliseconds for the other devices. The values can be
 * set directly, through the final setters, or through Builder, whose build copies both values into
 * a new instance.
 */
package com.galdarix.uhome.usdk.api;

import java.util.Set;

/**
 * 设备信息封装
 *
 */

public class uSDKPrepareDevInfo {

    /**
     * 设备ID set 集合
     */
    public Set<String> devIds;

    /**
     * 其余设备延迟时间（毫秒）
     */
    public long otherDevDelayMs;

    public Set<String> getDevIds() {
        return devIds;
    }

    public long getOtherDevDelayMs() {
        return otherDevDelayMs;
    }

    @Override
    public String toString() {
        return "uSDKPrepareDevInfo{" +
                "devIds=" + devIds +
                ", otherDevDelayMs=" + otherDevDelayMs +
                '}';
    }

    public final void setDevIds(Set<String> devIds) {
        this.devIds = devIds;
    }

    public final void setOtherDevDelayMs(long otherDevDelayMs) {
        this.otherDevDelayMs = otherDevDelayMs;
    }

    public static class Builder {

        /**
         * Unset values keep Java's defaults, a null set and a delay of 0, and build passes them on
         * unchanged.
         */
        public Set<String> devIds;


        public long otherDevDelayMs;

        public Set<String> getDevIds() {
            return devIds;
        }

        public long getOtherDevDelayMs() {
            return otherDevDelayMs;
        }

        public Builder setDevIds(Set<String> devIds) {
            this.devIds = devIds;
            return this;
        }

        public Builder setOtherDevDelayMs(long otherDevDelayMs) {
            this.otherDevDelayMs = otherDevDelayMs;
            return this;
        }

        /**
         * The set is passed by reference, so later changes to that set object show in the built
         * instance as well.
         */
        public uSDKPrepareDevInfo build() {
            uSDKPrepareDevInfo info = new uSDKPrepareDevInfo();
            info.setDevIds(getDevIds());
            info.setOtherDevDelayMs(getOtherDevDelayMs());
            return info;
        }
    }

}
