package com.galdarix.library.sumhttp.bean.dto;

import com.galdarix.library.json.annotation.JSONField;

import java.util.List;

/**
 * Request body of the found-devices report: the gateway (aDev) and the devices it found (zDev).
 */
public class UpDevFoundDto {

    @JSONField(name = "aDev")
    private MasterDeviceDto aDev;
    @JSONField(name = "zDev")
    private List<SubDeviceDto> zDev;

    public MasterDeviceDto getaDev() {
        return aDev;
    }

    public void setaDev(MasterDeviceDto aDev) {
        this.aDev = aDev;
    }

    public List<SubDeviceDto> getzDev() {
        return zDev;
    }

    public void setzDev(List<SubDeviceDto> zDev) {
        this.zDev = zDev;
    }
}
