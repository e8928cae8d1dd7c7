/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served by any registry): a vertical layout of its
 * content and a footer. Scrolling the content to its end (or a short content, when allowed) starts a
 * load: the footer shows Loading and the listener is called; finishLoadmore ends it after the delay.
 * Pull-to-refresh and the drag animations are not provided.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;


import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

/**
 * Extends LinearLayout, so the content and the footer simply stack vertically in the order they
 * are added; the library's SmartRefreshLayout extends ViewGroup directly and lays out its parts
 * itself.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private boolean enableLoadmore = true;
    private boolean enableRefresh = true;
    private boolean enableAutoLoadmore = true;
    private boolean enableLoadmoreWhenContentNotFull;
    private boolean loadmoreFinished;
    private RefreshFooter footer;
    private OnLoadmoreListener loadmoreListener;
    private RefreshState state = RefreshState.None;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    public RefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    /**
     * Only stores the flag, which nothing in this stub reads; in the library it allows or blocks
     * pull-down refresh.
     */
    public RefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    public RefreshLayout setEnableAutoLoadmore(boolean enable) {
        enableAutoLoadmore = enable;
        return this;
    }

    public RefreshLayout setEnableLoadmoreWhenContentNotFull(boolean enable) {
        enableLoadmoreWhenContentNotFull = enable;
        return this;
    }

    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) {
            removeView(this.footer.getView());
        }
        this.footer = footer;
        // The footer is appended below the existing children and stays laid out and visible there;
        // the library keeps the footer out of view below the content until a pull or a load
        // reveals it.
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer.onInitialized(new RefreshKernel() {
            @Override
            public RefreshLayout getRefreshLayout() {
                return SmartRefreshLayout.this;
            }
        }, footer.getView().getMinimumHeight(), footer.getView().getMinimumHeight() * 2);
        return this;
    }

    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    /**
     * Called when the content reaches its end: starts a load unless one runs, loading is off or
     * no more data is left.
     */
    public boolean autoLoadmore() {
        if (!enableLoadmore || loadmoreFinished || state == RefreshState.Loading) {
            return false;
        }
        setState(RefreshState.Loading);
        if (footer != null) {
            footer.onStartAnimator(this, footer.getView().getHeight(), 0);
        }
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
        return true;
    }

    @Override
    public RefreshLayout finishLoadmore(int delayed, boolean success) {
        postDelayed(() -> {
            if (state != RefreshState.Loading) {
                return;
            }
            setState(RefreshState.LoadFinish);
            int finishDelay = footer == null ? 0 : footer.onFinish(this, success);
            postDelayed(() -> setState(RefreshState.None), Math.max(finishDelay, 0));
        }, Math.max(delayed, 0));
        return this;
    }

    public RefreshLayout finishLoadmore() {
        return finishLoadmore(0, true);
    }

    /** Ends the load like finishLoadmore(delayed, success); noMoreData marks the list as complete. */
    public RefreshLayout finishLoadmore(int delayed, boolean success, boolean noMoreData) {
        finishLoadmore(delayed, success);
        return setLoadmoreFinished(noMoreData);
    }

    public RefreshLayout setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
        if (footer != null) {
            footer.setLoadmoreFinished(finished);
        }
        return this;
    }

    public RefreshLayout resetNoMoreData() {
        return setLoadmoreFinished(false);
    }

    public RefreshState getState() {
        return state;
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        state = newState;
        if (footer != null && old != newState) {
            footer.onStateChanged(this, old, newState);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (enableAutoLoadmore && dyUnconsumed > 0 && !target.canScrollVertically(1)) {
            autoLoadmore();
        } else if (enableLoadmoreWhenContentNotFull && dyUnconsumed > 0 && !target.canScrollVertically(-1)) {
            autoLoadmore();
        }
    }
}
