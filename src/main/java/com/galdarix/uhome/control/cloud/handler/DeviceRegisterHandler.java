/*
 * Handles a device register notify. For each entry in the device list, in order, it logs the entry
 * and forwards its error number, device id, spId and ts to OtaDownloadNotifier.dispatchResult.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.IDeviceRegisterInfo;
import com.galdarix.uhome.control.cloud.json.notify.DeviceRegisterNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import java.util.List;

public class DeviceRegisterHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {

        List<IDeviceRegisterInfo> registerInfoList = ((DeviceRegisterNotify) notify).getDevs();
        for (IDeviceRegisterInfo registerInfo : registerInfoList){
            uSDKLogger.d("device register notify with %s", registerInfo.toString());

            OtaDownloadNotifier.getInstance().dispatchResult(registerInfo.getErrNo(), registerInfo.getDevId(), registerInfo.getSpId(), registerInfo.getTs());
        }
    }

    /**
     * Callback shape matching the four values forwarded for each registered device.
     */
    public interface RegisterListener{
        void onRegistered(int errNo, String devId, String spId, long ts);
    }
}
