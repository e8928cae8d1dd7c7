/*
 * Holds one process-wide flag behind static accessors; the private constructor keeps the class
 * from being instantiated.
 */
package com.galdarix.uhome.uplus.logic.engine;

/**
 * 逻辑引擎的全局开关。
 */
public final class LogicEngineConfig {

    /**
     * volatile makes a write on one thread visible to later reads on other threads.
     */
    private static volatile boolean queryCommandEnabled;

    private LogicEngineConfig() {
    }

    /**
     * 查询执行操作优化的开关（DeviceInjection 启动时开启）；只保存，引擎里还没有读它的代码。
     */
    public static void setQueryCommandEnabled(boolean enabled) {
        queryCommandEnabled = enabled;
    }

    public static boolean isQueryCommandEnabled() {
        return queryCommandEnabled;
    }
}
