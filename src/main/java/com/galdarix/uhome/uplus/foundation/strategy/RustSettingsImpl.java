/*
 * Supplies settings for the native-backed user domain. The environment is held locally in an
 * atomic reference. The refresh flags and the HTTP retry delay are read from and written to the
 * RustUserDomain singleton. Each native getter collapses a failed call or a null value into 0 or
 * false, so callers never see an error.
 */
package com.galdarix.uhome.uplus.foundation.strategy;

import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainAppType;
import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;
import com.galdarix.uhome.uplus.rust.userdomain.RustUserDomain;
import com.galdarix.uhome.uplus.rust.userdomain.UserDomainResult;

import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings({"unused", "TypeMayBeWeakened"})
public class RustSettingsImpl implements UpUserDomain.Settings {

    // Starts as CHINA and the setter ignores null, so getUserDomainEnv never returns null. The
    // atomic reference lets any thread see the latest value.
    private final AtomicReference<UpUserDomainEnv> envRef = new AtomicReference<>(UpUserDomainEnv.CHINA);

    @Override
    public void setClientId(String clientId) {
    }

    @Override
    public void setUserAppType(UpUserDomainAppType value) {
    }

    @Override
    public void setHttpRequestRetryTimes(int number) {

    }

    @Override
    public void setHttpRequestRetryDelay(int delay) {

    }

    @Override
    public void setPlannedRefreshTokenDelay(int delay) {

    }

    @Override
    public String getClientId() {
        return "";
    }

    @Override
    public UpUserDomainAppType getUserAppType() {
        return null;
    }

    @Override
    public void setUserDomainEnv(UpUserDomainEnv env) {
        // A null argument leaves the previous environment in place.
        if (env != null) {
            envRef.set(env);
        }
    }

    @Override
    public UpUserDomainEnv getUserDomainEnv() {
        return envRef.get();
    }

    @Override
    public int getHttpRequestRetryTimes() {
        return 0;
    }

    @Override
    public int getHttpRequestRetryDelay() {
        // A failed call and a successful call carrying null both yield 0. A success carrying 5
        // returns 5.
        UserDomainResult<Integer> value = RustUserDomain.INSTANCE.getHttpRequestRetryDelay();
        if (!value.isSuccess()) {
            return 0;
        }
        Integer delay = value.getValue();
        return delay != null ? delay : 0;
    }

    @Override
    public int getPlannedRefreshTokenDelay() {
        return 0;
    }

    @Override
    public boolean isRefreshDeviceListEnabled() {
        // This is true only when the call succeeded and the value is Boolean.TRUE. A failure or a
        // null value gives false.
        UserDomainResult<Boolean> value = RustUserDomain.INSTANCE.isRefreshDeviceListEnable();
        if (!value.isSuccess()) {
            return false;
        }
        Boolean enable = value.getValue();
        return enable != null && enable;
    }

    @Override
    public void setRefreshDeviceListEnabled(boolean enabled) {
        // Writes straight through to the native store, and the matching getter reads back from
        // that same store. The result of the call is not inspected.
        RustUserDomain.INSTANCE.setRefreshDeviceListEnable(enabled);
    }

    @Override
    public boolean isRefreshFamilyListEnabled() {
        // Same collapsing rule as the device-list flag: anything but a successful TRUE reads as
        // false.
        UserDomainResult<Boolean> value = RustUserDomain.INSTANCE.isRefreshFamilyListEnable();
        if (!value.isSuccess()) {
            return false;
        }
        Boolean enable = value.getValue();
        return enable != null && enable;
    }

    @Override
    public void setRefreshFamilyListEnabled(boolean enabled) {
        RustUserDomain.INSTANCE.setRefreshFamilyListEnable(enabled);
    }

    @Override
    public void setPreRefreshDeviceList(boolean enabled) {
        // Writes through to the native store, which isPreRefreshDeviceList reads back from.
        RustUserDomain.INSTANCE.setPreRefreshDeviceList(enabled);
    }

    @Override
    public boolean isPreRefreshDeviceList() {
        UserDomainResult<Boolean> value = RustUserDomain.INSTANCE.isPreRefreshDeviceList();
        if (!value.isSuccess()) {
            return false;
        }
        Boolean enable = value.getValue();
        return enable != null && enable;
    }
}
