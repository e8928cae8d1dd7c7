/*
 * Receives a BLE configuration-progress notify, reads its sn, state and error, logs the notify,
 * and passes the three values to the shared ConfigNotifier, which forwards them to each registered
 * ConfigListener through onStateChanged.
 */
package app.config;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.json.notify.BleConfigProcessNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class BleConfigProcessHandler extends NotifyHandler {

    /**
     * Any notify that is not a BleConfigProcessNotify makes the cast throw ClassCastException
     * before anything is logged or forwarded.
     */
    @Override
    public void handleReceive(BasicNotify notify) {
        // 解析
        BleConfigProcessNotify bleConfigProcessNotify = (BleConfigProcessNotify) notify;
        int sn = bleConfigProcessNotify.getSn();
        int state = bleConfigProcessNotify.getState();
        int error = bleConfigProcessNotify.getError();
        uSDKLogger.d("CFG&BD", "BLE", "ble notify config process msg %s", bleConfigProcessNotify);
        // 通知
        ConfigNotifier.getInstance().notifyStateChanged(sn, state, error);
    }
}
