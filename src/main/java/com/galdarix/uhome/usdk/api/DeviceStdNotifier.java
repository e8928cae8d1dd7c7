/*
 * A singleton that converts raw alarm lists and attribute maps into SDK wrapper objects and
 * forwards them to every registered IDeviceStdNotifier. Listeners live in a public copy-on-write
 * list, so registration may change during delivery without affecting a running loop. Each notify
 * method converts its input once and then calls the listeners synchronously in registration order.
 */
package com.galdarix.uhome.usdk.api;

import app.alarm.DeviceAlarm;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.usdk.api.interfaces.IDeviceStdNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceStdNotifier {

    public List<IDeviceStdNotifier> mNotifiers = new CopyOnWriteArrayList<>();

    /**
     * 获取单例
     */
    public static DeviceStdNotifier getInstance() {
        return DeviceStdNotifierHolder.instance;
    }

    public static class DeviceStdNotifierHolder{
        public static final DeviceStdNotifier instance = new DeviceStdNotifier();
    }

    private DeviceStdNotifier() {

    }

    /**
     * 监听
     */
    public void addNotifier(IDeviceStdNotifier notifier) {
        if (notifier != null) {
            mNotifiers.add(notifier);
        }
    }

    /**
     * 取消监听
     */
    public void removeNotifier(IDeviceStdNotifier notifier) {
        // Unlike the add path, a null here is skipped explicitly; a listener added twice keeps one
        // registration after a single removal.
        if (notifier != null) {
            mNotifiers.remove(notifier);
        }
    }

    public void notifyDevOriginalAlarmChange(uSDKDevice device, List<DeviceAlarm> alarmList) {
        // Each trimmed alarm is wrapped through the uSDKDeviceAlarm constructor. There is no
        // emptiness check on this path, so listeners may be called with an empty list.
        List<DeviceAlarm> tempList = ListUtil.trim(alarmList);
        List<uSDKDeviceAlarm> list = ListUtil.transform(tempList, uSDKDeviceAlarm::new);

        for (IDeviceStdNotifier notifier : mNotifiers) {
            notifier.notifyDevOriginalAlarmChange(device, list);
        }
    }

    /**
     * 设备原始属性改变通知
     * @param device 设备实例
     * @param attrs 属性集合
     */
    public void notifyDevOriginalAttrChange(uSDKDevice device,  Map<String, DeviceAttribute> attrs) {
        // A null or empty map returns before any listener is called.
        if (attrs == null || attrs.size() == 0) return;
        // Keyed by attribute name, so values() yields one wrapper per input entry, in HashMap
        // order rather than input order.
        Map<String, uSDKDeviceAttribute> list = new HashMap<>();
        for (Map.Entry<String, DeviceAttribute> entry : attrs.entrySet()) {
            list.put(entry.getKey(), new uSDKDeviceAttribute(entry.getValue()));
        }

        for (IDeviceStdNotifier notifier : mNotifiers) {
            // Each listener gets a fresh ArrayList, so one listener changing its list does not
            // affect the next.
            notifier.notifyDevOriginalAttrChange(device, new ArrayList<uSDKDeviceAttribute>(list.values()));
        }
    }
}
