/*
 * Turns BLE event notices into DeviceBleEvent objects. Only notices of type 1 are forwarded to the
 * search notifier, and each of those also sends a fault-code report built from the notice's devId
 * and state code. Every notice is logged, whatever its type.
 */
package app.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.search.json.notify.DeviceBleEventNotify;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import device.DeviceBleEvent;

public class BleEventHandler extends NotifyHandler {


    /**
     * Copies each notify field into the event field of the same name.
     */
    public final DeviceBleEvent convertToBleEvent(DeviceBleEventNotify notify)
    {
        DeviceBleEvent bleEvent = new DeviceBleEvent();
        bleEvent.setBleDevId(notify.getBleDevId());
        bleEvent.setBuf(notify.getBuf());
        bleEvent.setBufSize(notify.getBufSize());

        bleEvent.setFlags(notify.getFlags());

        bleEvent.setDevId(notify.getDevId());
        bleEvent.setName(notify.getName());

        bleEvent.setProtocol(notify.getProtocol());
        bleEvent.setProtVers(notify.getProtVers());
        bleEvent.setStateCode(notify.getStateCode());
        bleEvent.setType(notify.getType());

        // The creation time comes from the local clock at conversion, not from the notice.
        bleEvent.setCreateTime(System.currentTimeMillis());
        return bleEvent;
    }



    @Override
    public void handleReceive(BasicNotify basicNotify) {
        DeviceBleEventNotify notify = ((DeviceBleEventNotify)basicNotify);
        // Notices of any type other than 1 produce no event and no fault report; they are only
        // logged below.
        if(notify.getType() == 1)
        {
            DeviceBleEvent bleEvent = convertToBleEvent(notify);
            DeviceSearchNotifier.getInstance().notifyDeviceEvent(bleEvent);
            // A new trace is created for each report rather than reusing a shared one.
            DITraceFactory.getSingleInstance().diFaultCodeRpt(Trace.createDITrace(), notify.getDevId(), notify.getStateCode());
        }

        uSDKLogger.d("SEARCH", "LO", "notify ble event: %s", new Object[]{notify});
    }
}
