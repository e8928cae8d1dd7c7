/*
 * Generic result callback for time-zone requests: one method receives the typed result, the other
 * an UpDeviceSettingFailure describing what went wrong.
 */
package com.galdarix.uhome.updevicesettingplugin.callback;

import com.galdarix.uhome.updevicesettingplugin.model.UpDeviceSettingFailure;

public interface TimeZoneSettingCallback<T> {

    /**
     * 成功返回
     *
     * @param data
     */
    void onSuccess(T data);

    /**
     * 失败返回
     *
     * @param failure
     */
    void onFailure(UpDeviceSettingFailure failure);
}
