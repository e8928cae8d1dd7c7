/*
 * Turns a configuration-state notify into a ConfigStateDTO and publishes it on the EventBus and on
 * an MQ topic sub-keyed by the Wi-Fi MAC. The notify's exact class picks the fromNotify flag and
 * the topic: 1 and ucom_config_state_notify for ConfigStateNotify, 2 and
 * module_config_state_notify for ModuleConfigStateNotify.
 */
package app.config;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.json.notify.ConfigStateNotify;
import com.galdarix.uhome.config.json.notify.ModuleConfigStateNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

import ble.config.ConfigStateDTO;

public class ConfigStateHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {


        // This uses getClass equality, not instanceof, so a subclass of either notify type matches
        // neither branch and is only logged.
        if (notify.getClass() == ConfigStateNotify.class) {
            ConfigStateNotify result = (ConfigStateNotify) notify;
            ConfigStateDTO dto = ConfigStateDTO.fromNotify(result, 1);

            ConfigNotifier.getInstance().publishStateEvent(dto);

            UHomeMq.obtainTopic("ucom_config_state_notify")
                .subTopic(result.getWifiMac())
                .obj(dto)
                .send();

        }

        if (notify.getClass() == ModuleConfigStateNotify.class) {
            ModuleConfigStateNotify result = (ModuleConfigStateNotify) notify;
            ConfigStateDTO dto = ConfigStateDTO.fromNotify(result, 2);

            ConfigNotifier.getInstance().publishStateEvent(dto);
            UHomeMq.obtainTopic("module_config_state_notify")
                .subTopic(result.getWifiMac())
                .obj(dto)
                .send();
        }

        uSDKLogger.d("config state notify %s", notify);
    }
}
