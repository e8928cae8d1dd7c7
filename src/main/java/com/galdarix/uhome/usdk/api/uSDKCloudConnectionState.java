/*
 * Maps cloud connection states to ConnectState values and takes its description text from them.
 * getInstance turns a short state name into a constant and falls back to UNCONNECTED when the
 * lookup fails.
 */
package com.galdarix.uhome.usdk.api;

import app.cloud.ConnectState;

public enum uSDKCloudConnectionState {

    /**
     * 未连接
     */
    CLOUD_CONNECTION_STATE_UNCONNECTED(ConnectState.UNCONNECTED),

    /**
     * 连接中
     */
    CLOUD_CONNECTION_STATE_CONNECTING(ConnectState.CONNECTING),

    /**
     * 已连接 
     */
    CLOUD_CONNECTION_STATE_CONNECTED(ConnectState.CONNECTED),

    /**
     * 已连接失败
     */
    CLOUD_CONNECTION_STATE_CONNECT_FAILED(ConnectState.CONNECT_FAILED);

    /**
     * Callers pass the name without this prefix; for example "CONNECTED" becomes
     * CLOUD_CONNECTION_STATE_CONNECTED.
     */
    private static final String PREFIX = "CLOUD_CONNECTION_STATE_";

    private uSDKCloudConnectionState(ConnectState state) {
        cloudConnectionState = state;
    }

    public static uSDKCloudConnectionState getInstance(String name) {
        name = PREFIX + name;
        try {
            // valueOf is case-sensitive, so "connected" does not match. A null name becomes the
            // string "CLOUD_CONNECTION_STATE_null" and fails the lookup.
            return uSDKCloudConnectionState.valueOf(name);
        } catch (Exception e) {
        }
        // Any failed lookup lands here instead of throwing.
        return uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_UNCONNECTED;
    }

    private ConnectState cloudConnectionState;

    public String getDescription() {
        return cloudConnectionState.getDescription();
    }

}
