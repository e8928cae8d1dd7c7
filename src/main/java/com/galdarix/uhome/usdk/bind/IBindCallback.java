package com.galdarix.uhome.usdk.bind;

/**
 * Result of a bind, plus the steps on the way and the moment the phone must switch networks.
 */
public interface IBindCallback<T> extends IBindResultCallback<T> {

    void switchNetworkNotify();
}
