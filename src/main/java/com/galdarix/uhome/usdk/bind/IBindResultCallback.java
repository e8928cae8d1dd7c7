package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Result of a bind with the steps on the way; the two strings are usually the device id and its
 * type id.
 */
public interface IBindResultCallback<T> extends ICallback<T> {

    void notifyProgress(BindProgress progress, String deviceId, String typeId);
}
