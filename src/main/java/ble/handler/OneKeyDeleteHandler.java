/*
 * Passes a device-delete notify unchanged to the shared OneKeyConnectHandler; a notify of any
 * other type fails the cast with a ClassCastException.
 */
package ble.handler;

import com.galdarix.uhome.control.local.json.notify.OneKeyConnectDeviceDeleteNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import app.device.OneKeyConnectHandler;

public class OneKeyDeleteHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {
        OneKeyConnectHandler.getInstance().onDeviceDelete((OneKeyConnectDeviceDeleteNotify) notify);
    }
}
