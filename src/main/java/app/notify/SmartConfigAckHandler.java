/*
 * Forwards a smartconfig acknowledgement to DeviceSearchNotifier listeners and logs it.
 */
package app.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.search.json.notify.SmartConfigAckNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * smartconfig回执处理
 */
public class SmartConfigAckHandler extends NotifyHandler {
    @Override
    public void handleReceive(BasicNotify notify) {
        // The notify must be a SmartConfigAckNotify or this cast throws. Its fields are passed in
        // the listener's parameter order, secVer as secVersion, and the log line follows the
        // hand-off.
        SmartConfigAckNotify smartConfigAckNotify = (SmartConfigAckNotify) notify;
        DeviceSearchNotifier.getInstance().notifySmartConfigAck(
                smartConfigAckNotify.getDevId(),
                smartConfigAckNotify.getSeed(),
                smartConfigAckNotify.getUplusId(),
                smartConfigAckNotify.getSecVer(),
                smartConfigAckNotify.getConfigMode(),
                smartConfigAckNotify.getRealDevId());
        uSDKLogger.d("SEARCH", "SCK", "notify smartconfig ack %s", new Object[]{smartConfigAckNotify});
    }
}
