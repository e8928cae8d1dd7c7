package com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol;

/**
 * 通用成功返回<p>
 */
public interface OnSuccessCallback {
    /**
     * 成功返回
     * @param result true是成功
     */
    void onSuccessResult(boolean result);
}
