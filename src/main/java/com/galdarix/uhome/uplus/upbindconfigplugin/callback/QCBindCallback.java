package com.galdarix.uhome.uplus.upbindconfigplugin.callback;

import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure;

/**
 * A quick-connect bind: besides the result, the failure of the bind step or of the network
 * configuration step, and the device's type, id, Wi-Fi and offline events.
 */
public interface QCBindCallback extends BindCallback {
    void onBindFailure(BindFailure bindFailure);

    void onConfigFailure(BindFailure bindFailure);

    void onTypeIdAndModelEvent(String bindEvent, String typeId, String model);

    void onSsidEvent(String bindEvent, String ssid);

    void onDeviceOfflineEvent(String bindEvent, String status);

    void onDeviceIdEvent(String bindEvent, String deviceId);
}
