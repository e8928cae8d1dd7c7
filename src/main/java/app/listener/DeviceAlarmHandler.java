/*
 * Turns device alarm notifications into DeviceAlarm lists and forwards them to
 * ControlBaseNotifier. handleReceive only schedules the work on the thread that dispatchToThread
 * chooses for the device id, so the alarm handling itself runs there.
 */
package app.listener;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.base.handler.ControlBaseNotifier;
import com.galdarix.uhome.control.base.json.notify.DeviceAlarmNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import app.alarm.DeviceAlarm;

import java.util.ArrayList;

public class DeviceAlarmHandler extends NotifyHandler {

    protected DeviceAlarmHandler() {/*hide constructor*/}

    /**
     * Holder idiom: the JVM creates the single instance lazily and thread-safely when getInstance
     * first touches this class.
     */
    private static class InstanceHolder {
        private static final DeviceAlarmHandler INSTANCE = new DeviceAlarmHandler();

        public static DeviceAlarmHandler getInstance() {
            return INSTANCE;
        }
    }

    public static DeviceAlarmHandler getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public void handleReceive(BasicNotify notify) {
        // The device id selects the dispatch thread. A null notify maps to the empty string.
        final String devId = notify == null ? "" : ((DeviceAlarmNotify) notify).getDevId();
        ControlBaseNotifier.getInstance()
                .dispatchToThread(devId, () -> handleAlarm(notify))
        ;
    }

    private void handleAlarm(BasicNotify notify) {
        DeviceAlarmNotify dan = (DeviceAlarmNotify) notify;
        // Alarms with blank names are dropped, and each kept alarm carries the notification's
        // unique id.
        ArrayList<DeviceAlarm> alarmList = ListUtil.transform(dan.getAlarms(),
                kvi -> StringUtil.isNotBlank(kvi.getName()),
                kvi -> new DeviceAlarm(kvi.getName(), kvi.getValue(), dan.getUniqueId()));
        uSDKLogger.d("notify device alarm msg: devId:<%s>, module<%s>", dan.getDevId(), dan.getModule());
        //mesh_gateway的告警额外按本地模块通知一次
        if ("mesh_gateway".equals(dan.getModule())) {
            // Sent before the normal notification, under module "local" and with version 0 instead
            // of the notification's version.
            ControlBaseNotifier.getInstance().notifyDevAlarmChange("local", dan.getDevId(),
                    dan.getElementAddr(), dan.getSubdeviceList(), alarmList, 0);
        }
        ControlBaseNotifier.getInstance().notifyDevAlarmChange(dan.getModule(),
                dan.getDevId(), dan.getElementAddr(), dan.getSubdeviceList(), alarmList, dan.getVersion());
    }
}
