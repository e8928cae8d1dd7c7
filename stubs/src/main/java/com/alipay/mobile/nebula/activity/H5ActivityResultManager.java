package com.alipay.mobile.nebula.activity;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the mPaaS Nebula API (not served): hands the activity results the container gets
 * to the plugins that wait for them.
 */
public class H5ActivityResultManager {

    private static final H5ActivityResultManager INSTANCE = new H5ActivityResultManager();

    private final List<OnH5ActivityResult> listeners = new CopyOnWriteArrayList<>();

    public static H5ActivityResultManager getInstance() {
        return INSTANCE;
    }

    public void put(OnH5ActivityResult listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void remove(OnH5ActivityResult listener) {
        listeners.remove(listener);
    }

    public void sendResult(int requestCode, int resultCode, Intent intent) {
        for (OnH5ActivityResult listener : listeners) {
            listener.onGetResult(requestCode, resultCode, intent);
        }
    }
}
