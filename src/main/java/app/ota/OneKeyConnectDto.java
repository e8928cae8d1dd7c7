/*
 * Holds the strings describing a device for a one-key connection (hostpotName, hostname, mac,
 * configVer, productId, uplusId and fromDevice) plus one int, sn. Setters and getters copy values
 * unchanged, and no field is checked.
 */
package app.ota;

public class OneKeyConnectDto {
    /**
     * All of these strings start as null, and their getters return the stored value with no
     * default.
     */
    public String hostpotName, hostname, mac, configVer, productId, uplusId, fromDevice;
    public int sn;

    public void setSn(int sn) {
        this.sn = sn;
    }

    public String getConfigVer() {
        return configVer;
    }

    public String getFromDevice() {
        return fromDevice;
    }

    public void setFromDevice(String fromDevice) {
        this.fromDevice = fromDevice;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setHostpotName(String hostpotName) {
        this.hostpotName = hostpotName;
    }

    public String getHostpotName() {
        return hostpotName;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public int getSn() {
        return sn;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setConfigVer(String configVer) {

        this.configVer = configVer;
    }

    /**
     * Some log labels differ from the field names in case, printing MAC, productID and uplusID, so
     * searches on this text must use those forms.
     */
    @Override
    public String toString() {
        return "OneKeyConnectDto{" +
                "sn=" + sn +
                ", hostpotName='" + hostpotName + '\'' +
                ", hostname='" + hostname + '\'' +
                ", MAC='" + mac + '\'' +
                ", configVer='" + configVer + '\'' +
                ", productID='" + productId + '\'' +
                ", uplusID='" + uplusId + '\'' +
                ", fromDevice='" + fromDevice + '\'' +
                '}';
    }
}
