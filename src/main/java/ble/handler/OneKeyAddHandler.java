/*
 * Passes a device-add notify unchanged to the shared OneKeyConnectHandler; a notify of any other
 * type fails the cast with a ClassCastException.
 */
package ble.handler;

import com.galdarix.uhome.control.local.json.notify.OneKeyConnectDeviceAddNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import app.device.OneKeyConnectHandler;

public class OneKeyAddHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {
        OneKeyConnectHandler.getInstance().onDeviceAdd((OneKeyConnectDeviceAddNotify) notify);
    }
}
