/*
 * Holds tunable domain settings in atomic fields, so each value can be read and written from any
 * thread without locking. The retry count, retry delay and planned refresh delay setters ignore
 * out-of-range values instead of throwing. A blank client id is rejected with an exception, and
 * setting a null env is ignored. The pre-refresh device-list flag is not stored here but forwarded
 * to a DeviceStore attached through setDeviceStore; until one is attached, setting it does nothing
 * and reading it returns false.
 */
package com.galdarix.uhome.uplus.foundation;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.store.DeviceStore;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class UpUserDomainSettings implements UpUserDomain.Settings {
    private final AtomicReference<DeviceStore> deviceStoreRef = new AtomicReference<>();
    private final AtomicInteger httpRequestRetryTimes = new AtomicInteger(3); //允许最大重试 3 次
    private final AtomicInteger httpRequestRetryDelay = new AtomicInteger(2); //每次重试间隔 2 秒
    /**
     * Default 10 × 60 × 1000 = 600,000 ms, which is ten minutes.
     */
    private final AtomicInteger plannedRefreshTokenDelay = new AtomicInteger(10 * 60 * 1000);

    @Override
    public int getHttpRequestRetryTimes() {
        return httpRequestRetryTimes.get();
    }

    @Override
    public void setHttpRequestRetryTimes(int times) {
        // Zero is accepted; a negative value is silently dropped and the previous count kept.
        if (times >= 0) {
            this.httpRequestRetryTimes.set(times);
        }
    }

    @Override
    public int getHttpRequestRetryDelay() {
        return httpRequestRetryDelay.get();
    }

    @Override
    public void setHttpRequestRetryDelay(int delayInSeconds) {
        // Zero means retry without waiting; negative delays are ignored.
        if (delayInSeconds >= 0) {
            this.httpRequestRetryDelay.set(delayInSeconds);
        }
    }

    private final AtomicReference<String> currentClientIdRef = new AtomicReference<>();

    @Override
    public String getClientId() {
        return currentClientIdRef.get();
    }

    @Override
    public void setClientId(final String clientId) {
        // A blank id throws instead of being ignored; the getter returns null until a valid id has
        // been set.
        if (UpBaseHelper.isBlank(clientId)) {
            throw new IllegalArgumentException("ClientId cannot be NULL.");
        }
        currentClientIdRef.set(clientId);
    }

    @Override
    public void setPlannedRefreshTokenDelay(int delayInMills) {
        // Unlike the retry setters, zero is rejected here too, so the delay stays positive.
        if (delayInMills > 0) {
            this.plannedRefreshTokenDelay.set(delayInMills);
        }
    }

    @Override
    public int getPlannedRefreshTokenDelay() {
        return plannedRefreshTokenDelay.get();
    }

    private final AtomicBoolean refreshDeviceListEnabled = new AtomicBoolean(true);
    private final AtomicBoolean refreshFamilyListEnabled = new AtomicBoolean(true);
    /**
     * Default to CHINA and ZHI_JIA until set; UpUserDomainInjection overwrites the env after every
     * initialization.
     */
    private final AtomicReference<UpUserDomainEnv> envRef = new AtomicReference<>(UpUserDomainEnv.CHINA);
    private final AtomicReference<UpUserDomainAppType> clientRef = new AtomicReference<>(UpUserDomainAppType.ZHI_JIA);

    @Override
    public void setUserDomainEnv(UpUserDomainEnv env) {
        if (env != null) {
            this.envRef.set(env);
        }
    }

    @Override
    public UpUserDomainEnv getUserDomainEnv() {
        return this.envRef.get();
    }

    @Override
    public boolean isRefreshDeviceListEnabled() {
        return refreshDeviceListEnabled.get();
    }

    @Override
    public void setRefreshDeviceListEnabled(boolean enabled) {
        this.refreshDeviceListEnabled.set(enabled);
    }

    @Override
    public boolean isRefreshFamilyListEnabled() {
        return refreshFamilyListEnabled.get();
    }

    @Override
    public void setRefreshFamilyListEnabled(boolean enabled) {
        this.refreshFamilyListEnabled.set(enabled);
    }

    @Override
    public void setUserAppType(UpUserDomainAppType client) {
        // Unlike setUserDomainEnv, a null client type is stored as given.
        this.clientRef.set(client);
    }

    @Override
    public UpUserDomainAppType getUserAppType() {
        return this.clientRef.get();
    }

    @Override
    public void setPreRefreshDeviceList(boolean isPreRefreshDeviceList) {
        if(deviceStoreRef.get() == null){
            return;
        }
        deviceStoreRef.get().setIsInPreRefreshDeviceList(isPreRefreshDeviceList);
    }

    @Override
    public boolean isPreRefreshDeviceList() {
        if(deviceStoreRef.get() == null){
            return false;
        }
        return deviceStoreRef.get().isInPreRefreshDeviceList();
    }

    /**
     * Attaching a store is what makes the pre-refresh flag methods take effect; passing null
     * detaches it again.
     */
    public void setDeviceStore(DeviceStore deviceStore) {
        this.deviceStoreRef.set(deviceStore);
    }
}
