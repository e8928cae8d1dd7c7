/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served by any registry): the kernel a header or footer
 * gets when it is set up.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
    RefreshLayout getRefreshLayout();
}
