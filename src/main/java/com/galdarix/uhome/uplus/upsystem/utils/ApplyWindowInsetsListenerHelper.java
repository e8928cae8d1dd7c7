/*
 * Lets several OnApplyWindowInsetsListeners share one view, which ViewCompat otherwise gives a
 * single listener slot. add keeps a per-view list and installs one dispatcher when that list is
 * missing or empty; the dispatcher stores the latest insets and hands them to every listener in
 * order. A listener added after insets arrived receives the cached insets at once. remove, or a
 * dispatch that finds no listeners, clears both maps for that view and detaches the dispatcher.
 */
package com.galdarix.uhome.uplus.upsystem.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApplyWindowInsetsListenerHelper {
    /**
     * Each added view stays referenced as a key until remove or the dispatcher clears its entry.
     */
    static final ConcurrentHashMap<View, CopyOnWriteArrayList<OnApplyWindowInsetsListener>> instances = new ConcurrentHashMap<>();
    /**
     * Holds the last insets delivered to each view, so they can be replayed to listeners added
     * later.
     */
    static final ConcurrentHashMap<View, WindowInsetsCompat> cacheState = new ConcurrentHashMap<>();

    public static void add(@NonNull View view, OnApplyWindowInsetsListener listener) {
        CopyOnWriteArrayList<OnApplyWindowInsetsListener> listeners = instances.get(view);
        // An empty list left behind is replaced and the dispatcher attached again, just as for a
        // new view.
        if (listeners == null || listeners.isEmpty()) {
            listeners = new CopyOnWriteArrayList<>();
            instances.put(view, listeners);
             attachListener(view);
        }
        // The list allows duplicates, so adding the same listener twice makes it run twice per
        // dispatch.
        listeners.add(listener);

        WindowInsetsCompat cachedInsets = cacheState.get(view);

        if (cachedInsets !=  null) {
            ApplyWindowInsetsListenerHelper$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("UpSystem",
                    "cacheState onApplyWindowInsets");
            listener.onApplyWindowInsets(view, cachedInsets);
        }
    }

    private static void attachListener(@NonNull View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                CopyOnWriteArrayList<OnApplyWindowInsetsListener> listeners = instances.get(view);
                ApplyWindowInsetsListenerHelper$1$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("UpSystem",
                        "WindowInsetsCompat onApplyWindowInsets");
                if (listeners != null && !listeners.isEmpty()) {
                    cacheState.put(view, insets);
                    // Listener return values are discarded and the original insets are returned,
                    // so listeners cannot alter what this view passes on.
                    for (OnApplyWindowInsetsListener listener : listeners) {
                        listener.onApplyWindowInsets(view, insets);
                    }
                } else {
                    ViewCompat.setOnApplyWindowInsetsListener(view, null);
                    cacheState.remove(view);
                    instances.remove(view);
                }
                return insets;
            }
        });
    }

    public static void remove(@NonNull View view, OnApplyWindowInsetsListener listener) {
        CopyOnWriteArrayList<OnApplyWindowInsetsListener> listeners = instances.get(view);
        if (listeners != null) {
            // Removes only the first occurrence of the listener.
            listeners.remove(listener);
        }
        // When no list is left, or none was ever registered, the view's insets listener is set to
        // null.
        if (listeners == null || listeners.isEmpty()) {
            cacheState.remove(view);
            instances.remove(view);
            ViewCompat.setOnApplyWindowInsetsListener(view, null);
        }
    }
}
