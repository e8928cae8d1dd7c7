/*
 * Process-wide singleton, created eagerly when the class loads, holding one country code string.
 * The code starts null and changes only through setSeaCountryCode.
 */
package com.galdarix.uhome.uplus.foundation.source.seasia;

/**
 * The country the South-East Asia requests are made for.
 */
public final class SeAsiaConfig {
    private static final SeAsiaConfig INSTANCE = new SeAsiaConfig();

    /**
     * Volatile, so a code set on one thread is seen by readers on other threads without locking.
     */
    private volatile String seaCountryCode;

    private SeAsiaConfig() {
    }

    public static SeAsiaConfig getInstance() {
        return INSTANCE;
    }

    public String getSeaCountryCode() {
        return seaCountryCode;
    }

    public void setSeaCountryCode(String seaCountryCode) {
        this.seaCountryCode = seaCountryCode;
    }
}
