/*
 * Notifies listeners of phone network connection changes with a status flag and NetworkBaseInfo.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.NetworkBaseInfo;

/**
 * 手机网络连接变化回调
 */
public interface OnNetworkConnectChangeListener {

    void onNetworkStatusChange(boolean status, NetworkBaseInfo info);
}
