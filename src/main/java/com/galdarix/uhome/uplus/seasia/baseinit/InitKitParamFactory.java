package com.galdarix.uhome.uplus.seasia.baseinit;

/**
 * Values of the kit modules' init parameters that the app chooses.
 */
public class InitKitParamFactory {

    /**
     * How often the resource module checks its installed packages for updates: 30 minutes.
     */
    private static final long UP_RESOURCE_UPDATE_INTERVAL = 30 * 60 * 1000L;

    private static class Singleton {
        private static final InitKitParamFactory INSTANCE = new InitKitParamFactory();
    }

    public static InitKitParamFactory getInstance() {
        return Singleton.INSTANCE;
    }

    private InitKitParamFactory() {
    }

    public long getUpResourceUpdateInterval() {
        return UP_RESOURCE_UPDATE_INTERVAL;
    }
}
