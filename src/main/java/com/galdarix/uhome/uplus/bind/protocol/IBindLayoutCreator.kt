package com.galdarix.uhome.uplus.bind.protocol

/**
 * The default -1 keeps every page on its default layout until overridden.
 */
open interface IBindLayoutCreator {

    /**
     * 获取指定分页面的布局 id
     *
     * @param bindPageId 分页面枚举
     *
     * @return 指定分页面的布局 id，为-1时表示使用 default 布局
     */
    fun getLayoutResId(bindPageId: BindPageId): Int = -1
}
