/*
 * Holds the fields of one unbound device advertisement. fromNotify builds it from a
 * DeviceBleAdvUnboundNotify, and plain accessors read it. Equality and hashing cover all nine
 * fields, so two records match only when every value is the same, including the duplicate flag and
 * the machine-id type. ConfigDevInfo.fromBleAdvUnboundInfo reads its name, ids, company and
 * protocol version.
 */
package device;

import com.galdarix.uhome.search.json.notify.DeviceBleAdvUnboundNotify;

import java.util.Objects;

public class BleAdvUnboundInfo {

    public boolean dupAdv;
    public String companyId;
    public String name;
    public String machineId;
    public String bleDevId;
    public String protocol;
    public String protVers;
    public String productCode;
    /**
     * Compared in equals and hashed, but left out of toString, so two records that print the same
     * can still differ here.
     */
    public int machineIdType;

    public void setDupAdv(boolean dupAdv) {
        this.dupAdv = dupAdv;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getMachineId() {
        return machineId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BleAdvUnboundInfo that = (BleAdvUnboundInfo) o;
        // Primitive fields are compared with == first; the strings go through Objects.equals, so
        // two null values count as equal.
        return dupAdv == that.dupAdv
                && machineIdType == that.machineIdType
                && Objects.equals(companyId, that.companyId)
                && Objects.equals(name, that.name)
                && Objects.equals(machineId, that.machineId)
                && Objects.equals(bleDevId, that.bleDevId)
                && Objects.equals(protocol, that.protocol)
                && Objects.equals(protVers, that.protVers)
                && Objects.equals(productCode, that.productCode);
    }

    public void setProtVers(String protVers) {
        this.protVers = protVers;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal records land in the same hash
        // bucket; any new field must be added to both methods.
        return Objects.hash(dupAdv, companyId, name,
                machineId, bleDevId, protocol, protVers, productCode, machineIdType);
    }

    public boolean isDupAdv() {
        return dupAdv;
    }

    @Override
    public String toString() {
        // Labels the output DeviceBleAdvUnbound, prints productCode under mProductId and does not
        // print machineIdType.
        return "DeviceBleAdvUnbound{" +
                "mDupAdv=" + dupAdv +
                ", mCompanyId='" + companyId + '\'' +
                ", nName='" + name + '\'' +
                ", mMachineID='" + machineId + '\'' +
                ", mBleDevId='" + bleDevId + '\'' +
                ", mProtocol='" + protocol + '\'' +
                ", mProtVers='" + protVers + '\'' +
                ", mProductId='" + productCode + '\'' +
                '}';
    }

    /**
     * Plain getter for bleDevId; ConfigDevInfo.fromBleAdvUnboundInfo uses it to fill its own
     * bleDevId.
     */
    public String getBleDevIdValue() {
        return bleDevId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public int getMachineIdType() {
        return machineIdType;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProtVers() {
        return protVers;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setMachineIdType(int machineIdType) {
        this.machineIdType = machineIdType;
    }

    /**
     * Copies each notify field one to one; a null notify throws NullPointerException at the first
     * getter call.
     */
    public static BleAdvUnboundInfo fromNotify(DeviceBleAdvUnboundNotify deviceBleAdvUnboundNotify) {

        BleAdvUnboundInfo dto = new BleAdvUnboundInfo();

        // Only a dupAdv value of exactly 1 becomes true; 0, 2 or -1 all give false.
        dto.setDupAdv(deviceBleAdvUnboundNotify.getDupAdv() == 1);
        dto.setCompanyId(deviceBleAdvUnboundNotify.getCompanyId());
        dto.setName(deviceBleAdvUnboundNotify.getName());
        // The notify's getMachineID and getMachineIDType feed machineId here and machineIdType
        // below.
        dto.setMachineId(deviceBleAdvUnboundNotify.getMachineID());
        dto.setBleDevId(deviceBleAdvUnboundNotify.getBleDevId());
        dto.setProtocol(deviceBleAdvUnboundNotify.getProtocol());
        dto.setProtVers(deviceBleAdvUnboundNotify.getProtVers());
        dto.setProductCode(deviceBleAdvUnboundNotify.getProductCode());
        dto.setMachineIdType(deviceBleAdvUnboundNotify.getMachineIDType());

        return dto;
    }

}
