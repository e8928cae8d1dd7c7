/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served by any registry): the footer shown while more
 * items load. The layout drives it through these calls.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshFooter {
    @NonNull
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight);

    /**
     * The stubbed layout never calls this, onPullReleasing or onLoadmoreReleased, since it has no
     * drag; the library calls them while the footer is pulled.
     */
    void onPullingUp(float percent, int offset, int footerHeight, int extendHeight);

    void onPullReleasing(float percent, int offset, int footerHeight, int extendHeight);

    void onLoadmoreReleased(@NonNull RefreshLayout refreshLayout, int footerHeight, int extendHeight);

    void onStartAnimator(@NonNull RefreshLayout refreshLayout, int footerHeight, int extendHeight);

    int onFinish(@NonNull RefreshLayout refreshLayout, boolean success);

    boolean setLoadmoreFinished(boolean noMoreData);

    void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    boolean isSupportHorizontalDrag();
}
