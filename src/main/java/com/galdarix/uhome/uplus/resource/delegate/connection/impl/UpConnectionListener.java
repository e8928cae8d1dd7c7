/*
 * Callback for network connection changes that is given the context, a connected flag and
 * Android's NetworkInfo.
 */
package com.galdarix.uhome.uplus.resource.delegate.connection.impl;

import android.content.Context;
import android.net.NetworkInfo;

/**
 * 网络连接变化的监听。
 */
public interface UpConnectionListener {

    void onConnectionChanged(Context context, boolean connect, NetworkInfo info);
}
