/*
 * Options for GetWifiListImpl, with a timeout in seconds built through a small builder.
 */
package com.galdarix.uhome.usdk.scanner;

public class GetWifiListParam {
    /**
     * The default 10 lies inside the 5 to 30 range GetWifiListImpl accepts.
     */
    public long timeoutInterval = 10;

    public long getTimeoutInterval() {
        return timeoutInterval;
    }

    @Override
    public String toString() {
        return "GetWifiListParam{" +
                "timeoutInterval=" + timeoutInterval +
                '}';
    }

    public static class Builder {
        /**
         * build returns this same instance each time, so setters called after build change objects
         * already returned.
         */
        private GetWifiListParam getWifiListParam = new GetWifiListParam();

        public GetWifiListParam build() {
            return getWifiListParam;
        }

        public Builder setTimeoutInterval(long timeoutInterval) {
            getWifiListParam.timeoutInterval = timeoutInterval;
            return this;
        }
    }
}
