/*
 * Keeps one process-wide UpTraceManager for the trace plugin actions. A caller may install a
 * manager with the setter before first use. Otherwise the first getUpTraceManager call takes one
 * from UpTraceInjection and keeps it for later calls. init has an empty body.
 */
package com.galdarix.uhome.uplus.plugin.uptrace;

import com.galdarix.uhome.uplus.plugin.basecore.ManagerInitInterface;
import com.galdarix.uhome.uplus.uptrace.UpTraceInjection;
import com.galdarix.uhome.uplus.uptrace.UpTraceManager;

public class UpTracePluginManager implements ManagerInitInterface {

    private UpTraceManager upTraceManager;

    private UpTracePluginManager() {
    }

    /**
     * The holder class is initialised only on the first getInstance call, so the JVM creates
     * INSTANCE once and only when it is first needed.
     */
    private static final class Singleton {
        private static final UpTracePluginManager INSTANCE = new UpTracePluginManager();
    }

    public void setUpTraceManager(UpTraceManager upTraceManager) {
        this.upTraceManager = upTraceManager;
    }

    public UpTraceManager getUpTraceManager() {
        if (upTraceManager == null) {
            upTraceManager = UpTraceInjection.provideManager();
        }
        return upTraceManager;
    }

    public static UpTracePluginManager getInstance() {
        return UpTracePluginManager.Singleton.INSTANCE;
    }

    @Override
    public void init() {

    }
}
