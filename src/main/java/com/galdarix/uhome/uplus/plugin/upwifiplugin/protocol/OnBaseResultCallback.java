package com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.BaseResult;

/**
 * 通用回调结果返回<p>
 */
public interface OnBaseResultCallback {
    /**
     * 返回结果
     *
     * @param baseResult 回调结果
     */
    void onResult(BaseResult baseResult);
}
