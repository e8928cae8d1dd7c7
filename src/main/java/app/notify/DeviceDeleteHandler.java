/*
 * Handles a device-deletion notice. The path depends on the notice's online version and module:
 * either a code notification, or a message notification followed by a cache removal for local
 * devices.
 */
package app.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.search.json.notify.DeviceDeleteNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import app.discovery.DeviceUpdateCache;

public class DeviceDeleteHandler extends NotifyHandler {

	@Override
	public void handleReceive(BasicNotify basicNotify) {
		DeviceDeleteNotify temp = (DeviceDeleteNotify)basicNotify;

		// The "v_bind" version sends only a code notification with the reason. Any other version
		// sends a message notification with two empty fields and, when the module is "local", also
		// removes the device from DeviceUpdateCache.
		if("v_bind".equals(temp.getOnlineVer())) {
			DeviceSearchNotifier.getInstance().notifyDeviceCode(temp.getDevId() , temp.getReason() );
		} else {
			DeviceSearchNotifier.getInstance().notifyDeviceMessage(temp.getModule(), temp.getDevId(), "", "", temp.getReason(),temp.getStandProtocolName());

			if (StringUtil.equals("local", temp.getModule())) {
				DeviceUpdateCache.getInstance().removeDevice(temp.getDevId());
			}
		}

		// The notice is logged only when the log level equals 1.
		if(1 == uSDKLogger.getLogLevel()) {
			uSDKLogger.d("SEARCH", "LO", "notify device delete msg %s", new Object[]{temp});
		}
	}
}
