/*
 * Holds the family plugin's process-wide state in one lazily built instance: the user domain that
 * actions run against, the scheduler, and a flag so that log setup runs once. Both the domain and
 * the scheduler can be replaced through setters, and an unset domain is fetched from the injection
 * helper on first read.
 */
package com.galdarix.uhome.uplus.plugin.upfamily;

import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpFamilyPluginManager {

    private UpUserDomain userDomain;

    /**
     * getAndSet lets only the first init call through, even when several threads race.
     */
    private AtomicBoolean hasInit = new AtomicBoolean(false);

    private FamilyScheduler scheduler;

    private UpFamilyPluginManager() {
        scheduler = new FamilyPluginScheduler();
    }

    public void setUpUserDomain(UpUserDomain domain) {
        this.userDomain = domain;
    }

    public UpUserDomain getUserDomain() {
        if (userDomain == null) {
            this.userDomain = UpUserDomainInjection.provideUserDomain();
        }
        return userDomain;
    }

    private static final class Singleton {

        /**
         * Built when getInstance first touches this holder, so the JVM's class initialisation
         * makes creation lazy and thread-safe without locking.
         */
        private static final UpFamilyPluginManager INSTANCE = new UpFamilyPluginManager();
    }

    public static UpFamilyPluginManager getInstance() {
        return Singleton.INSTANCE;
    }

    public FamilyScheduler getScheduler() {
        return scheduler;
    }

    public void setScheduler(FamilyScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void init() {
        if (hasInit.getAndSet(true)) {
            return;
        }
        FamilyPluginLogger.initLog();
    }

}
