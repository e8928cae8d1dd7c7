/*
 * Handles a LAN search result for devices that are not connected. It converts the notify into an
 * UnconnectedDevResult, sends it to DeviceSearchNotifier listeners, and republishes successful
 * results on a message topic.
 */
package app.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.search.json.notify.UnconnectedDevSearchNotify;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

import device.UnconnectedDevResult;

import java.util.ArrayList;

/**
 * 非连接状态设备搜索处理
 */
public class UnconnectedDevSearchHandler extends NotifyHandler {
    @Override
    public void handleReceive(BasicNotify notify) {
        // Exact class comparison, so subclasses of UnconnectedDevSearchNotify are rejected too.
        if (!(notify.getClass() == UnconnectedDevSearchNotify.class)) {
            uSDKLogger.e("current notify is not UnconnectedDevSearchNotify");
            return;
        }
        UnconnectedDevSearchNotify realNotify = (UnconnectedDevSearchNotify) notify;
        UnconnectedDevResult result = parseUnconnectedNotify(realNotify);
        // Listeners get the result whatever its error number; only the topic publish below is
        // limited to success.
        DeviceSearchNotifier.getInstance().notifyUnconnectedDev(result);
        publishScanResult(result);
        uSDKLogger.d("SEARCH", "LAN", "notify unconnected dev search %s", new Object[]{result});
    }
    public final UnconnectedDevResult parseUnconnectedNotify(UnconnectedDevSearchNotify notify) {
        UnconnectedDevResult result = new UnconnectedDevResult();
        result.setIp(notify.getIp());
        result.setErrNo(notify.getErrNo());

        // A null device list becomes an empty one, so consumers can iterate without a null check.
        if (null == notify.getInfos()) {
            result.setDevices(new ArrayList<>());
            return result;
        }
        result.setDevices(notify.getInfos());
        return result;
    }

    private static final String EVENT_LAN_SCAN = "Scan_LAN_Res";

    public final void publishScanResult(UnconnectedDevResult result) {
        // Results with any error number other than RET_USDK_OK are not published to Scan_LAN_Res.
        if (result.getErrNo() != ErrorConst.RET_USDK_OK.getErrorId()) return;
        UHomeMq.obtainTopic(EVENT_LAN_SCAN).obj(result).send();
    }

}
