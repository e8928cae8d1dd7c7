/*
 * Supplies the application context by returning AppContext.getContext() each time it is asked.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.delegate;

import android.content.Context;

import com.galdarix.uhome.upbase.AppContext;

/**
 * 作用：应用上下文代理类实现
 */
public class PackAppContext implements AppContextDelegate {

    @Override
    public Context getContext() {
        return AppContext.getContext();
    }
}
