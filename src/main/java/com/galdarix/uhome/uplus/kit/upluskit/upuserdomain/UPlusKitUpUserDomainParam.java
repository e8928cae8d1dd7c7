/*
 * Mutable holder of the user domain's start-up settings, its environment and app type; both stay
 * null until set, and the setters take null or any value without checks.
 */
package com.galdarix.uhome.uplus.kit.upluskit.upuserdomain;

import com.galdarix.uhome.uplus.foundation.UpUserDomainAppType;
import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;

/**
 * 用户域的初始化参数。
 */
public class UPlusKitUpUserDomainParam {

    private UpUserDomainEnv env;
    private UpUserDomainAppType appType;

    public UpUserDomainEnv getEnv() {
        return env;
    }

    public void setEnv(UpUserDomainEnv env) {
        this.env = env;
    }

    public UpUserDomainAppType getAppType() {
        return appType;
    }

    public void setAppType(UpUserDomainAppType appType) {
        this.appType = appType;
    }
}
