package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Result of a bind, plus the steps on the way and the moment the phone must switch networks.
 */
public interface IBindCallback<T> extends ICallback<T> {

    void notifyProgress(BindProgress progress, String first, String second);

    void switchNetworkNotify();
}
