package com.galdarix.uhome.uplus.bind.presentation.asiahome

/**
 * Passed to View.updateSearchAnimation to choose how search progress is shown.
 */
enum class AsiaHomeSearchState {
    //无进度
    PROGRESS_NO_START,

    //进度开始
    PROGRESS_START,

    //15s搜索超时
    PROGRESS_15_S,

    //5s搜索超时
    PROGRESS_5_S
}
