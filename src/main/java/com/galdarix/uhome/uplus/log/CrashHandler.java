/*
 * Installs a process-wide uncaught-exception handler. It logs the stack trace, writes it as a
 * crash record through the logger manager, runs an optional hook, then passes the throwable to the
 * previously installed handler.
 */
package com.galdarix.uhome.uplus.log;

import android.app.Application;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常：写入日志的崩溃文件，调用设置的 Hook，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;
    private volatile Hook hook;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 只生效一次，之后的调用不会把自己当作原处理器。
     */
    public synchronized void initialize(Application application) {
        // Checking for itself keeps a second call from making this handler its own predecessor,
        // which would recurse in uncaughtException.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current == this) {
            return;
        }
        defaultHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setHandlerHook(Hook hook) {
        this.hook = hook;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter stack = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack));
        Log.logger().error("uncaught exception in thread {}: {}", thread.getName(), stack);
        UpLoggerManager.getInstance().writeCrashException(stack.toString());
        // Reading the volatile field once means a concurrent setHandlerHook cannot clear it
        // between the check and the call.
        Hook current = hook;
        if (current != null) {
            // A failing hook is swallowed so the earlier handler still runs.
            try {
                current.uncaughtException(thread, throwable);
            } catch (Throwable ignored) {
            }
        }
        // Without an earlier handler, nothing more happens after the logging and the hook.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    public interface Hook {
        void uncaughtException(Thread thread, Throwable throwable);
    }
}
