package com.galdarix.uhome.uplus.plugin.upalexaplugin.provider;

import android.app.Activity;
import android.content.Intent;

/**
 * Alexa 授权结果回调
 */
public interface CallbackProvider {
    /**
     * Alexa 结果回调。
     *
     * @param intent 跳转参数。
     * @param from   来源页面。
     */
    void handleAlexaCallback(Intent intent, Activity from);
}
