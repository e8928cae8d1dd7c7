/*
 * Records the upgrade status and version details reported for one module. It holds int values for
 * status, error number, upgrade, support and module type; firmware, hardware and software type and
 * version strings; and module, trace and firmware ids. The getters and setters copy values in and
 * out unchanged. Nothing relates the fields to each other, so, for example, an error number may be
 * set while upgradeStatus stays at zero.
 */
package app.ota;

public class FOTAStatusVersionDto {
    /**
     * All five ints default to zero, and the class gives no meaning to particular values, so
     * callers must agree on the codes themselves.
     */
    public int upgradeStatus, upgradeErrNo, upgrade, moduleType, supportUpgrade;
    /**
     * Version strings are kept as text and not parsed. OtaVersionInfo.parseVersion can turn a
     * dotted version such as 1.2.3 into numbers when a comparison is needed.
     */
    public String fwType, fwVersion, hwType, hwVersion, swType, swVersion, moduleId, traceId, fwId;

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public String getFwType() {
        return fwType;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    public void setUpgradeErrNo(int upgradeErrNo) {
        this.upgradeErrNo = upgradeErrNo;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setSwType(String swType) {
        this.swType = swType;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public String getSwType() {
        return swType;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public String getTraceId() {
        return traceId;
    }

    public int getUpgrade() {
        return upgrade;
    }

    public int getUpgradeErrNo() {
        return upgradeErrNo;
    }

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    /**
     * moduleType is an int but is printed inside quotes, for example moduleType='3', while the
     * other ints are printed bare.
     */
    @Override
    public String toString() {
        return "FOTAStatusVersionDto{" +
                "upgradeStatus=" + upgradeStatus +
                ", upgradeErrNo=" + upgradeErrNo +
                ", upgrade=" + upgrade +
                ", fwType='" + fwType + '\'' +
                ", fwVersion='" + fwVersion + '\'' +
                ", hwType='" + hwType + '\'' +
                ", hwVersion='" + hwVersion + '\'' +
                ", swType='" + swType + '\'' +
                ", swVersion='" + swVersion + '\'' +
                ", moduleType='" + moduleType + '\'' +
                ", moduleId='" + moduleId + '\'' +
                ", supportUpgrade=" + supportUpgrade +
                ", traceId='" + traceId + '\'' +
                ", fwId='" + fwId + '\'' +
                '}';
    }

    public String getFwId() {
        return fwId;
    }

    public void setFwType(String fwType) {
        this.fwType = fwType;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public String getHwType() {
        return hwType;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public void setSupportUpgrade(int supportUpgrade) {
        this.supportUpgrade = supportUpgrade;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void setHwType(String hwType) {
        this.hwType = hwType;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleType() {
        return moduleType;
    }

    public int getSupportUpgrade() {
        return supportUpgrade;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setFwId(String fwId) {
        this.fwId = fwId;
    }
}
