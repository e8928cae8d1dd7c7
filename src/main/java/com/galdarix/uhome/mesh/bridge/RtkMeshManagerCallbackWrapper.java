/*
 * Singleton subclass of the SDK mesh manager callback that forwards proxy connect and disconnect
 * events to the one IMeshCallback currently set; while none is set, events are dropped.
 */
package com.galdarix.uhome.mesh.bridge;

import com.galdarix.library.common.logger.uSDKLogger;
import com.realsil.sdk.mesh.RtkMeshManagerCallback;

public class RtkMeshManagerCallbackWrapper extends RtkMeshManagerCallback {

    private RtkMeshManagerCallbackWrapper() {
    }

    public static RtkMeshManagerCallbackWrapper getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The field is volatile so a listener set on one thread is seen by SDK callbacks on another.
     * Each set replaces the previous listener, and null stops forwarding.
     */
    private volatile IMeshCallback mMeshCallback;

    public void setMeshCallback(IMeshCallback meshCallback) {
        this.mMeshCallback = meshCallback;
    }

    @Override
    public void onProxyDeviceConnected(String address) {
        if (mMeshCallback != null) {
            mMeshCallback.onProxyConnected(address);
        }
    }

    @Override
    public void onProxyDeviceDisconnected(String address, boolean status) {
        uSDKLogger.d("RtkMeshManagerCallbackWrapper","onProxyDeviceDisconnected connected = %s",status+"");
        // Only a false status is forwarded as a disconnect; when status is true the event is
        // logged and nothing else happens.
        if (mMeshCallback != null && !status) {
            mMeshCallback.onProxyDisConnected(address);
        }
    }

    public static class InstanceHolder {
        /**
         * The instance is created when InstanceHolder is initialized, which the first getInstance
         * call triggers.
         */
        public static RtkMeshManagerCallbackWrapper sInstance = new RtkMeshManagerCallbackWrapper();

        public static RtkMeshManagerCallbackWrapper getInstance() {
            return sInstance;
        }
    }

}
