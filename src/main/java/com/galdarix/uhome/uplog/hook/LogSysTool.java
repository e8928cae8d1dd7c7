/*
 * Holds a process-wide switch for system log calls. While it is off, isNeedOriginPrint answers
 * true and the original print runs; once enabled, it answers false whatever the tag and message.
 */
package com.galdarix.uhome.uplog.hook;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import org.slf4j.Logger;

/**
 * 系统 Log 的拦截开关。lancet 代理先问 isNeedOriginPrint：拦截关闭时照常打印到 logcat，
 * 打开时改由 UpHookLogger 写入 uplog。
 */
public final class LogSysTool {
    /**
     * Volatile, so a change made on one thread is seen by the others without locking.
     */
    private static volatile boolean hookEnabled = false;

    private LogSysTool() {
    }

    public static void enableHook(boolean enable) {
        hookEnabled = enable;
    }

    public static boolean isNeedOriginPrint(String tag, String msg) {
        return !hookEnabled;
    }

    /**
     * 被拦截的系统日志所用的 logger。
     */
    public static final class UpHookLogger {
        private UpHookLogger() {
        }

        public static Logger logger() {
            return UpLoggerManager.getInstance().createLogger("[UpHook]");
        }
    }
}
