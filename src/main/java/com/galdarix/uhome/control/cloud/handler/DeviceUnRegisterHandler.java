package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.IDeviceRegisterInfo;
import com.galdarix.uhome.control.cloud.json.notify.DeviceUnRegisterNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import java.util.List;

/**
 * Handles a device unregister notify. For each entry in the device list, in order, it logs the
 * entry and forwards its error number, device id, spId and ts to OtaUploadNotifier.dispatchResult.
 */
public class DeviceUnRegisterHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {
        List<IDeviceRegisterInfo> registerInfoList = ((DeviceUnRegisterNotify) notify).getDevs();

        for (IDeviceRegisterInfo registerInfo : registerInfoList){
            uSDKLogger.d("device unregister notify with %s", registerInfo.toString());

            OtaUploadNotifier.getInstance().dispatchResult(registerInfo.getErrNo(), registerInfo.getDevId(), registerInfo.getSpId(), registerInfo.getTs());
        }
    }

    /**
     * Callback shape matching the four values forwarded for each unregistered device.
     */
    public interface UnRegisterListener{
        void onUnregistered(int errNo, String devId, String spId, long ts);
    }
}
