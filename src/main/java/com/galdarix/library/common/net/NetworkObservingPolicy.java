package com.galdarix.library.common.net;

import android.content.Context;

/**
 * One way of watching the phone's network (per Android version); it hands changes on to its
 * observers.
 */
public interface NetworkObservingPolicy extends IConnectStatusObserver {

    void observing(Context context, IConnectStatusObserver observer);

    void stopObserving(Context context, IConnectStatusObserver observer);

    ConnectStatus getConnectStatus();
}
