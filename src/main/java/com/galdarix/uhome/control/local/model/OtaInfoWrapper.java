/*
 * Pairs an upgrade package with a need flag and with the target device's ID and MAC address.
 */
package com.galdarix.uhome.control.local.model;

public final class OtaInfoWrapper {

    private boolean need;
    private LocalUpgradePackInfo packInfo;

    private String deviceId;
    private String macAddress;
    /**
     * The no-argument form leaves need false and supplies an empty package, so right after this
     * constructor getPackInfo is non-null.
     */
    public OtaInfoWrapper() {
        packInfo = new LocalUpgradePackInfo();
    }

    /**
     * Sets need to true for the supplied package; deviceId and macAddress stay null until their
     * setters are called.
     */
    public OtaInfoWrapper(LocalUpgradePackInfo packInfo){
        this.need = true;
        this.packInfo = packInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public LocalUpgradePackInfo getPackInfo() {
        return packInfo;
    }

    public boolean isNeed() {
        return need;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setNeed(boolean need) {
        this.need = need;
    }

    public void setPackInfo(LocalUpgradePackInfo packInfo) {
        this.packInfo = packInfo;
    }

    @Override
    public String toString() {
        // Calls packInfo.toString() directly, so packInfo must be non-null at this point;
        // otherwise a NullPointerException is thrown.
        return "OtaInfoWrapper{" +
                "need=" + need +
                ", packInfo=" + packInfo.toString() +
                ", deviceId='" + deviceId + '\'' +
                ", macAddress='" + macAddress + '\'' +
                '}';
    }
}
