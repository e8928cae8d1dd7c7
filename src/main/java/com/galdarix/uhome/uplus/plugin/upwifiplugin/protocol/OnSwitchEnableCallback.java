package com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.SwitchStateResult;

/**
 * WiFi开关状态回调<p>
 */
public interface OnSwitchEnableCallback {

    /**
     * 查询结果
     * @param switchStateResult =000000  的时候表示查询成功，其余表示异常
     */
    void onSwitchEnableResult(SwitchStateResult switchStateResult);
}
