package com.galdarix.uhome.usdk.base.api.observer;

import android.database.Observable;

/**
 * The observers of one device's information.
 */
public class DeviceInfoObservable extends Observable<DeviceInfoObserver> {

    /**
     * Tells every registered observer, in registration order, that the part code changed.
     */
    public void notifyChanged(int code) {
        synchronized (mObservers) {
            for (int i = 0; i < mObservers.size(); i++) {
                mObservers.get(i).onChanged(code);
            }
        }
    }
}
