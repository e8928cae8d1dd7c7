/*
 * Relays progress of updating router SSID and password over BLE: each incoming notify is logged,
 * copied into a RouterSsidPasswordEvent and handed to ControlBaseNotifier for listeners.
 */
package app.listener;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.handler.ControlBaseNotifier;
import com.galdarix.uhome.control.base.json.RouterSsidPasswordEvent;
import com.galdarix.uhome.control.base.json.notify.UpdateRouterSsidPasswordNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * BLE 更新WIFI设备 router 参数
 */

public class RouterSsidPasswordHandler extends NotifyHandler {
    /**
     * Copies the BLE device ID, device ID, progress, result, state and state code one to one;
     * being final, subclasses cannot change this mapping.
     */
    public final RouterSsidPasswordEvent toEvent(UpdateRouterSsidPasswordNotify notify) {
        RouterSsidPasswordEvent event = new RouterSsidPasswordEvent();
        event.setBleDevId(notify.getBleDevId());
        event.setDevId(notify.getDevId());
        event.setProgress(notify.getProgress());
        event.setResult(notify.getResult());
        event.setState(notify.getState());
        event.setStateCode(notify.getStateCode());
        return event;
    }

    @Override
    public void handleReceive(BasicNotify notify) {
        //更新wifi应答
        uSDKLogger.d("ble notify router ssid password msg %s", (UpdateRouterSsidPasswordNotify) notify);
        // The cast throws ClassCastException if the notify is not an
        // UpdateRouterSsidPasswordNotify.
        RouterSsidPasswordEvent event = toEvent((UpdateRouterSsidPasswordNotify) notify);
        ControlBaseNotifier.getInstance().notifyBleUpdateProgress(event);

    }

}
