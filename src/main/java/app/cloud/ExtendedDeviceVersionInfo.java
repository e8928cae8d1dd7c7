/*
 * Adds firmware, protocol, product, serial number, flag and last-seen fields to DeviceVersionInfo,
 * each with a plain getter and setter. It inherits Serializable and the parent's toString, which
 * leaves these extra fields out.
 */
package app.cloud;

public class ExtendedDeviceVersionInfo extends DeviceVersionInfo {

    public String firmwareVersion;

    public int protocolVersion;

    public String productId;

    public String serialNumber;

    /**
     * Raw int flags; no bits are interpreted in this class.
     */
    public int flags;

    public long lastSeenTime;

    public ExtendedDeviceVersionInfo() {
        super();
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public void setLastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }
}
