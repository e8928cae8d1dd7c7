/*
 * Read-only view over a network-quality DTO. Every getter first checks the wrapped object: when it
 * is null, numbers come back as 0 or 0L, text as null and the online flag as false. Otherwise each
 * getter passes the DTO's value through unchanged.
 */
package app.alarm;

import com.galdarix.uhome.control.base.json.NetworkQualityInfoV2Dto;

public class NetworkQualityInfoV2 {

    /**
     * Public and reassignable, so the null check in each getter is repeated on every call.
     */
    public NetworkQualityInfoV2Dto dto;

    public NetworkQualityInfoV2(NetworkQualityInfoV2Dto dto) {
        this.dto = dto;
    }

    /**
     * Maps to the DTO's getIlostRatio.
     */
    public int getLostRatio() {
        if (dto == null)
            return 0;
        return dto.getIlostRatio();
    }

    public int getIts() {
        if (dto == null)
            return 0;
        return dto.getIts();
    }

    public String getLanIp() {
        if (dto == null)
            return null;
        return dto.getLanIP();
    }

    public String getMachineId() {
        if (dto == null)
            return null;
        return dto.getMachineId();
    }

    public String getModuleVersion() {
        if (dto == null)
            return null;
        return dto.getModuleVersion();
    }

    public String getNetType() {
        if (dto == null)
            return null;
        return dto.getNetType();
    }

    /**
     * Maps to the DTO's getPrssi.
     */
    public int getPeerRssi() {
        if (dto == null)
            return 0;
        return dto.getPrssi();
    }
    public int getRssi() {
        if (dto == null)
            return 0;
        return dto.getRssi();
    }

    public int getSignalLevel() {
        if (dto == null)
            return 0;
        return dto.getSignalLevel();
    }

    public String getSsid() {
        if (dto == null)
            return null;
        return dto.getSsid();
    }

    public long getStatusLastChangeTime() {
        if (dto == null)
            return 0L;
        return dto.getStatusLastChangeTime();
    }

    public boolean isOnline() {
        if (dto == null)
            return false;
        return dto.isOnLine();
    }

    @Override
    public String toString() {
        // Labels the wrapped object as mInfoV2Dto in the output.
        return "NetworkQualityInfoV2{" +
                "mInfoV2Dto=" + dto +
                '}';
    }
}
