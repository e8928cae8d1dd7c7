/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served by any registry): the refresh layout
 * interface its footers are handed.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

public interface RefreshLayout {
    ViewGroup getLayout();

    RefreshLayout finishLoadmore(int delayed, boolean success);
}
