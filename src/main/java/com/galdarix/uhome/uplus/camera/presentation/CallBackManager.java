/*
 * One shared registry of camera-result listeners: pages add a CallBack, notifyCallBacks hands the
 * same Bundle to each listener in the order they were added, and removeCallBack drops one.
 */
package com.galdarix.uhome.uplus.camera.presentation;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the result of the camera screen (retCode, retData) to whoever opened it.
 */
public class CallBackManager {

    public interface CallBack {
        void onResult(Bundle result);
    }

    private static final CallBackManager INSTANCE = new CallBackManager();

    /**
     * A copy-on-write list lets a callback add or remove listeners during notifyCallBacks without
     * a ConcurrentModificationException, because the loop walks the list as it was when the loop
     * began.
     */
    private final List<CallBack> callBacks = new CopyOnWriteArrayList<>();

    public static CallBackManager getInstance() {
        return INSTANCE;
    }

    public void addCallBack(CallBack callBack) {
        // Null and already-registered callbacks are ignored, so adding the same instance twice
        // still gives one onResult per notify.
        if (callBack != null && !callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    public void removeCallBack(CallBack callBack) {
        callBacks.remove(callBack);
    }

    public void notifyCallBacks(Bundle result) {
        for (CallBack callBack : callBacks) {
            callBack.onResult(result);
        }
    }
}
