/*
 * Decodes a notification that holds two nested objects, one under configurable and one under
 * configured, and passes it to a new OneKeyAddHandler. Each object is bound to its own inner DTO
 * class. A DTO field that is never set keeps its Java default of null, so readers of
 * getConfigurable or getConfigured must check for null. The two DTOs share the sn, hostname and
 * fromDevice keys but spell the MAC key in different cases.
 */
package com.galdarix.uhome.control.local.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import ble.handler.OneKeyAddHandler;

public class OneKeyConnectDeviceAddNotify extends BasicNotify {
    /**
     * The whole configurable object is stored as one ConfigurableDTO; its inner keys are bound by
     * the DTO's own annotations.
     */
    @JSONField(name = "configurable")
    private ConfigurableDTO configurable;
    @JSONField(name = "configured")
    private ConfiguredDTO configured;

    public ConfigurableDTO getConfigurable() {
        return configurable;
    }

    public ConfiguredDTO getConfigured() {
        return configured;
    }

    /**
     * Returns a new OneKeyAddHandler each time it is called.
     */
    @Override
    public NotifyHandler getNotifyHandler() {
        return new OneKeyAddHandler();
    }

    public void setConfigurable(ConfigurableDTO configurable) {
        this.configurable = configurable;
    }

    public void setConfigured(ConfiguredDTO configured) {
        this.configured = configured;
    }

    /**
     * Declared as a non-static inner class, so each instance is tied to an enclosing
     * OneKeyConnectDeviceAddNotify; code outside must create one through an outer instance, as in
     * notify.new ConfigurableDTO().
     */
    public class ConfigurableDTO {
        @JSONField(name = "sn")
        private int sn;
        @JSONField(name = "hotspotName")
        private String hotspotName;
        @JSONField(name = "hostname")
        private String hostname;
        /**
         * The key here is upper-case MAC, while ConfiguredDTO reads lower-case mac; they are
         * separate keys and not interchangeable.
         */
        @JSONField(name = "MAC")
        private String MAC;
        @JSONField(name = "configVer")
        private String configVer;
        /**
         * State and sn are ints, so if they are never set they stay 0 rather than null.
         */
        @JSONField(name = "state")
        private int state;
        @JSONField(name = "productID")
        private String productID;
        @JSONField(name = "fromDevice")
        private String fromDevice;

        /**
         * Prints all eight fields in declaration order.
         */
        @Override
        public String toString() {
            return "ConfigurableDTO{" +
                    "sn=" + sn +
                    ", hotspotName='" + hotspotName + '\'' +
                    ", hostname='" + hostname + '\'' +
                    ", MAC='" + MAC + '\'' +
                    ", configVer='" + configVer + '\'' +
                    ", state=" + state +
                    ", productID='" + productID + '\'' +
                    ", fromDevice='" + fromDevice + '\'' +
                    '}';
        }

        public String getConfigVer() {
            return configVer;
        }

        public String getFromDevice() {
            return fromDevice;
        }

        public String getHostname() {
            return hostname;
        }

        public String getHotspotName() {
            return hotspotName;
        }

        public String getMAC() {
            return MAC;
        }

        public String getProductID() {
            return productID;
        }

        public int getSn() {
            return sn;
        }

        public int getState() {
            return state;
        }

        public void setConfigVer(String configVer) {
            this.configVer = configVer;
        }

        public void setFromDevice(String fromDevice) {
            this.fromDevice = fromDevice;
        }

        public void setHostname(String hostname) {
            this.hostname = hostname;
        }

        public void setHotspotName(String hotspotName) {
            this.hotspotName = hotspotName;
        }

        public void setMAC(String MAC) {
            this.MAC = MAC;
        }

        public void setProductID(String productID) {
            this.productID = productID;
        }

        public void setSn(int sn) {
            this.sn = sn;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    /**
     * Also a non-static inner class. It holds the configured-side values, including uplusId, which
     * ConfigurableDTO lacks, and it has no hotspotName, configVer, state or productID.
     */
    public class ConfiguredDTO {
        @JSONField(name = "sn")
        private int sn;
        @JSONField(name = "hostname")
        private String hostname;
        /**
         * Lower-case mac key; its accessors are getMac and setMac, not getMAC.
         */
        @JSONField(name = "mac")
        private String mac;
        @JSONField(name = "uplusId")
        private String uplusId;
        @JSONField(name = "fromDevice")
        private String fromDevice;

        /**
         * Prints all five fields.
         */
        @Override
        public String toString() {
            return "ConfiguredDTO{" +
                    "sn=" + sn +
                    ", hostname='" + hostname + '\'' +
                    ", mac='" + mac + '\'' +
                    ", uplusId='" + uplusId + '\'' +
                    ", fromDevice='" + fromDevice + '\'' +
                    '}';
        }

        public String getFromDevice() {
            return fromDevice;
        }

        public String getHostname() {
            return hostname;
        }

        public String getMac() {
            return mac;
        }

        public int getSn() {
            return sn;
        }

        public String getUplusId() {
            return uplusId;
        }

        public void setFromDevice(String fromDevice) {
            this.fromDevice = fromDevice;
        }

        public void setHostname(String hostname) {
            this.hostname = hostname;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setSn(int sn) {
            this.sn = sn;
        }

        public void setUplusId(String uplusId) {
            this.uplusId = uplusId;
        }
    }
}
