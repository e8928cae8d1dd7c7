package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * A call over several items: the result of each item as it comes, then the whole result.
 */
public interface IProgressCallback<P, R> {

    void onProgress(P item, uSDKError error);

    void onComplete(R result, uSDKError error);
}
