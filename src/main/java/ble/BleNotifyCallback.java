/*
 * Callback for notify or indicate subscriptions, adding incoming characteristic data.
 */
package ble;

import com.galdarix.uhome.usdk.base.api.ICallback;

public interface BleNotifyCallback<R> extends ICallback<R> {

    void onNotify(String deviceId, String serviceId, String characterId, byte[] data);

}
