/*
 * Converts a configuration-process notify into a ConfigProgressDTO and publishes the same DTO
 * object twice. It goes on the EventBus through ConfigNotifier, and on the config_progress_notify
 * MQ topic with the notify's Wi-Fi MAC as sub-topic, and is then logged.
 */
package app.config;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.json.notify.ConfigProcessNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

import ble.config.ConfigProgressDTO;

public class ConfigProcessHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {
        ConfigProcessNotify configProcessNotify = (ConfigProcessNotify) notify;
        ConfigProgressDTO progressDTO = ConfigProgressDTO.fromNotify(configProcessNotify);
        //event bus
        ConfigNotifier.getInstance().publishProcessEvent(progressDTO);

        //mq bus
        UHomeMq.obtainTopic("config_progress_notify")
            .subTopic(configProcessNotify.getWifiMac())
            .obj(progressDTO)
            .send();

        uSDKLogger.d("CFG&BD", "BLE", "notify config process msg %s", progressDTO);
    }
}
