/*
 * Marks the configuration file for the notify's uplusId as ready in the shared ConfigFileCache;
 * the cast assumes only ConfigFileReadyNotify instances are routed here.
 */
package ble.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.local.json.notify.ConfigFileReadyNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import app.device.ConfigFileCache;

public class ConfigFileReadyHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {
        uSDKLogger.d("config file ready: %s", notify);
        ConfigFileReadyNotify n = (ConfigFileReadyNotify) notify;
        ConfigFileCache.getInstance().markConfigReady(n.getUplusId());
    }
}
