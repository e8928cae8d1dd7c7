/*
 * Forwards a BLE device-added notice. It converts the notice with BleDeviceAddInfo.fromNotify and
 * publishes the result on the "Scan_BLE_Res" topic, then logs the topic and device name.
 */
package app.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.search.json.notify.BleGbDeviceAddNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;
import device.BleDeviceAddInfo;

public class BleGbDeviceAddHandler extends NotifyHandler {


	@Override
	public void handleReceive(BasicNotify basicNotify) {
		BleGbDeviceAddNotify notify = ((BleGbDeviceAddNotify)basicNotify);

		// Casting null succeeds, so a null notice reaches this branch and is only logged.
		if(notify==null )
		{
			uSDKLogger.d("BleGbDeviceAddNotify is empty, never happen!");
		}
		else
		{
			UHomeMq.obtainTopic("Scan_BLE_Res")
					.obj(BleDeviceAddInfo.fromNotify((BleGbDeviceAddNotify)basicNotify))
					.send();

			uSDKLogger.d("BleGbDeviceAddNotifyIn send topic %s %s", "Scan_BLE_Res" , notify.getName());
		}


	}
}
