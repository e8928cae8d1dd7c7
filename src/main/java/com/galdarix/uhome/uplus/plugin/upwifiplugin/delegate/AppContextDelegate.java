package com.galdarix.uhome.uplus.plugin.upwifiplugin.delegate;

import android.content.Context;

/**
 * 作用：应用Context的代理
 */
public interface AppContextDelegate {
    /**
     * 作用：获取应用上下文
     *
     * @return 返回应用Context
     */
    Context getContext();
}
