/*
 * Holds the resource module's settings in one lazily created, process-wide instance. The server
 * environment is a plain field and the local code sits in an AtomicReference; both stay null until
 * their setters run.
 */
package com.galdarix.uhome.uplus.resource.config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 资源模块设置
 */
public class UpResourceConfig {

    public static UpResourceConfig getInstance() {
        return Singleton.INSTANCE;
    }

    private UpResourceConfig() {
    }

    /**
     * The holder class is initialized only on the first getInstance call, and the JVM runs that
     * initialization once even when first calls race.
     */
    private static final class Singleton {
        private static final UpResourceConfig INSTANCE = new UpResourceConfig();
    }

    private UpResourceServerEnv serverEnv;

    public void setServerEnv(UpResourceServerEnv serverEnv) {
        this.serverEnv = serverEnv;
    }

    public UpResourceServerEnv getServerEnv() {
        return this.serverEnv;
    }

    private AtomicReference<String> localCodeRef = new AtomicReference<>();

    public void setLocalCode(String localCode) {
        this.localCodeRef.set(localCode);
    }

    public String getLocalCode() {
        return localCodeRef.get();
    }
}
