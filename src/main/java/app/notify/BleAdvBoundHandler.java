/*
 * Handles a notice that a BLE-advertising device has been bound. The notice is dropped unless it
 * has the expected type and a non-blank devId. A device record is fetched or created for that
 * devId, its BLE info is filled from the notice and marked online, and the record is reported to
 * DeviceSearchNotifier under "ble".
 */
package app.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.search.json.notify.DeviceBleAdvBoundNotify;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ProtocolType;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class BleAdvBoundHandler extends NotifyHandler {

    @Override
	public void handleReceive(BasicNotify notify) {

        // A notice of any other type is logged as an error and ignored, and a blank or null devId
        // is also ignored. Both cases return before any record is touched.
        if ((notify instanceof DeviceBleAdvBoundNotify)) {
            uSDKLogger.d("SEARCH", "LO", "notify ble adv bound: %s", new Object[]{notify});
            DeviceBleAdvBoundNotify temp = (DeviceBleAdvBoundNotify)notify;
            if((StringUtil.isNullOrBlank(temp.getDevId()))) {
                uSDKLogger.d("SEARCH", "LO", "notify ble adv bound devId is null!", new Object[0]);
                return;
            }
        } else {
            uSDKLogger.e("current notify is not DeviceBleAdvUnboundNotify");
            return;
        }

        // The check above guarantees this cast matches the type.
        DeviceBleAdvBoundNotify n = (DeviceBleAdvBoundNotify) notify;

        String devId = n.getDevId();
        // The devId is passed as both of the last two arguments, with an empty first argument. A
        // null result means no record is available, so the notice is logged and dropped.
        UHomeDeviceInfo uHomeDeviceInfo = UHomeDeviceManager.getInstance().newIfAbsent("", devId, devId);
        if (uHomeDeviceInfo == null) {
            uSDKLogger.e("SEARCH", "LO", "notify a illegal device update msg %s", new Object[]{notify});
            return;
        }
        DeviceInfo deviceInfo = uHomeDeviceInfo.getDeviceInfo();
        deviceInfo.setDevId(n.getDevId());
        deviceInfo.getBleInfo().setBleDevId(n.getBleDevId());
        deviceInfo.getBleInfo().setAccessoryWifi(0);

        // The raw protocol value is turned into a ProtocolType before it is stored.
        deviceInfo.getBleInfo().setProtocol(ProtocolType.getInstance(n.getProtocol()));
        deviceInfo.getBleInfo().setProtocolVers(n.getProtVers());
        deviceInfo.getBleInfo().setIsOnline(1);

        DeviceSearchNotifier.getInstance().notifyDeviceInfoDefault("ble", uHomeDeviceInfo);
    }
}
