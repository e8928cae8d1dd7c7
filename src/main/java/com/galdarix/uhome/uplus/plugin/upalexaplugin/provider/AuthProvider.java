package com.galdarix.uhome.uplus.plugin.upalexaplugin.provider;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

/**
 * Alexa 授权相关能力提供
 */
public interface AuthProvider {
    /**
     * 检查是否是安卓 P 版本
     * @return 是否是安卓 P 版本
     */
    boolean checkSdkVersionP();
    /**
     * 根据包名得到安装包信息
     * @return 安装包信息
     */
    PackageInfo getAlexaPackageInfo(Activity activity);
    /**
     * 打开 alexa url 地址
     * @param activity 当前 activity
     * @param intent 当前 intent
     */
    void openAlexaUrl(Activity activity, Intent intent);
}
