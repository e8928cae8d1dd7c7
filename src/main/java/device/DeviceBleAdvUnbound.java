/*
 * Holds one unbound BLE advertisement as eight public fields with plain getters and setters. It
 * names its identifiers devId and productId. It has no equals or hashCode, so two instances with
 * the same values are still distinct in sets and as map keys.
 */
package device;

public class DeviceBleAdvUnbound {

    /**
     * dupAdv is a boolean here; this class does no conversion from an integer flag.
     */
    public boolean dupAdv;
    public String companyId;
    public String name;
    public String devId;
    public String bleDevId;
    public String protocol;
    public String protVers;
    /**
     * productId is a free string with no format check.
     */
    public String productId;


    public void setDupAdv(boolean dupAdv) {
        this.dupAdv = dupAdv;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getDevId() {
        return devId;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public String getProtVers() {
        return protVers;
    }

    public String getProtocol() {
        return protocol;
    }

    public boolean isDupAdv() {
        return dupAdv;
    }

    @Override
    public String toString() {
        // Prints devId as mDevID and productId as mProductId, under the class's own name.
        return "DeviceBleAdvUnbound{" +
                "mDupAdv=" + dupAdv +
                ", mCompanyId='" + companyId + '\'' +
                ", nName='" + name + '\'' +
                ", mDevID='" + devId + '\'' +
                ", mBleDevId='" + bleDevId + '\'' +
                ", mProtocol='" + protocol + '\'' +
                ", mProtVers='" + protVers + '\'' +
                ", mProductId='" + productId + '\'' +
                '}';
    }

    public String getBleDevId() {
        return bleDevId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProtVers(String protVers) {
        this.protVers = protVers;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }
}
