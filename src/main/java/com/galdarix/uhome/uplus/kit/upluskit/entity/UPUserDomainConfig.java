/*
 * Getter-only bean of two primitive flags. Both read false when unset, so an absent value equals
 * an explicit false.
 */
package com.galdarix.uhome.uplus.kit.upluskit.entity;

/**
 * 模块配置 "UserDomain"：是否刷新家庭列表、设备列表。
 */
public class UPUserDomainConfig {

    private boolean refreshFamilyList;
    private boolean refreshDeviceList;

    public boolean isRefreshFamilyList() {
        return refreshFamilyList;
    }

    public boolean isRefreshDeviceList() {
        return refreshDeviceList;
    }
}
