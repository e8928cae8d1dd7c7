/*
 * Wraps a FOTAInfo from the cloud API together with the local File of an upgrade package. Every
 * getter except getFotaInfo and getOtaFile forwards straight to the wrapped FOTAInfo, so this
 * object adds only the file on top of it. The constructor stores the FOTAInfo, and the file is
 * attached later through setOtaFile.
 */
package app.ota;

import com.galdarix.uhome.control.cloud.api.FOTAInfo;

import java.io.File;

public class BleOtaInfoDto {
    public FOTAInfo fotaInfo;
    public File otaFile;

    public BleOtaInfoDto(FOTAInfo fotaInfo) {
        this.fotaInfo = fotaInfo;
    }

    public void setOtaFile(File otaFile) {
        this.otaFile = otaFile;
    }

    /**
     * The forwarding getters dereference fotaInfo, so if the object was constructed with null,
     * each of them throws NullPointerException.
     */
    public String getDigest() {
        return fotaInfo.getDigest();
    }

    public String getDigestAlg() {
        return fotaInfo.getDigestAlg();
    }

    public FOTAInfo getFotaInfo() {
        return fotaInfo;
    }

    public String getKey() {
        return fotaInfo.getKey();
    }

    public String getKeyAlg() {
        return fotaInfo.getKeyAlg();
    }

    public String getModel() {
        return fotaInfo.getModel();
    }

    public String getNewVersion() {
        return fotaInfo.getNewVersion();
    }

    public String getNewVersionDescription() {
        return fotaInfo.getNewVersionDescription();
    }

    /**
     * Returns null until setOtaFile has been called.
     */
    public File getOtaFile() {
        return otaFile;
    }

    public int getSize() {
        return fotaInfo.getSize();
    }

    public int getTimeoutInterval() {
        return fotaInfo.getTimeoutInterval();
    }

    public String getUpgradePackageUrl() {
        return fotaInfo.getUpgradePackageURL();
    }

    public boolean isNeedFota() {
        return fotaInfo.isNeedFOTA();
    }

    @Override
    public String toString() {
        return "BleOtaInfoDto{" +
                "otaFile=" + otaFile +
                ", fotaInfo=" + fotaInfo +
                '}';
    }

    public String getCurrentVersion() {
        return fotaInfo.getCurrentVersion();
    }
}
