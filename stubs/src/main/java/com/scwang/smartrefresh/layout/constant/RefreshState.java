/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served by any registry): the states of a load.
 */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullToUpLoad,
    Loading,
    LoadFinish
}
