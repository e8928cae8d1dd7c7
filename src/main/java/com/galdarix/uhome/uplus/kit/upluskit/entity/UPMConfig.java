package com.galdarix.uhome.uplus.kit.upluskit.entity;

/**
 * 模块配置 "UPM"：UPM 的应用 ID（加密保存）。
 */
public class UPMConfig {

    private String upmAppId;

    public String getUpmAppId() {
        return upmAppId;
    }
}
