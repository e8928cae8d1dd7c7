/*
 * Wraps a context so that the application context it hands out returns a proxied WindowManager.
 * The proxy forwards every call to the real window manager. When addView fails with
 * BadTokenException, it cancels the toast held here and returns null instead of throwing. Any
 * other failure is rethrown as its original cause. Only getApplicationContext is overridden, so
 * only window services obtained through that context are wrapped.
 */
package com.galdarix.uhome.uplus.ui.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Android 7.1 上 Toast 显示时窗口令牌可能已失效，addView 抛出 BadTokenException 使应用崩溃。
 * 作为 Toast 视图的 Context，它让 Toast 取到的 WindowManager 吞掉该异常，只是不显示这次 Toast。
 */
public class SafeToastContext extends ContextWrapper {
    private final Toast toast;

    public SafeToastContext(Context base, Toast toast) {
        super(base);
        this.toast = toast;
    }

    @Override
    public Context getApplicationContext() {
        // A new wrapper is built on each call, around the base context's application context.
        return new WindowContext(getBaseContext().getApplicationContext());
    }

    /**
     * 转交所有调用；addView 因令牌失效失败时取消这次 Toast。
     */
    private WindowManager safeWindowManager(WindowManager base) {
        return (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    try {
                        return method.invoke(base, args);
                    } catch (InvocationTargetException e) {
                        if ("addView".equals(method.getName())
                                && e.getCause() instanceof WindowManager.BadTokenException) {
                            toast.cancel();
                            // Returning null suits addView, which returns void.
                            return null;
                        }
                        // Unwrapping the cause makes callers see the window manager's own
                        // exception rather than the reflection wrapper.
                        throw e.getCause();
                    }
                });
    }

    private final class WindowContext extends ContextWrapper {
        WindowContext(Context base) {
            super(base);
        }

        @Override
        public Object getSystemService(String name) {
            if (Context.WINDOW_SERVICE.equals(name)) {
                return safeWindowManager((WindowManager) getBaseContext().getSystemService(name));
            }
            return super.getSystemService(name);
        }
    }
}
