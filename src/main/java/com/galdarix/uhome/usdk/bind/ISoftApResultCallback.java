package com.galdarix.uhome.usdk.bind;

/**
 * Soft-AP bind: the phone is asked to switch back from the device's hotspot before the bind.
 */
public interface ISoftApResultCallback<T> extends IBindResultCallback<T> {

    void switchNetworkNotify();
}
