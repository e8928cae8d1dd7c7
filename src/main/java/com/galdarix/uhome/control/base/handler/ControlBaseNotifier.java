/*
 * Fans device notifications out to registered listeners through a single shared instance, so every
 * caller of getInstance() reaches the same two listener lists. Listeners join or leave through the
 * overloaded addNotifier/rmNotifier pair, which picks the list from the argument's static type.
 * Each notify method builds a task that loops over the listeners and hands it to the inherited
 * dispatchToThread. Most tasks are keyed by devId or uId; the router-password and BLE advert
 * events are dispatched without a key. Status changes reach the status-only listeners before the
 * event listeners, within the same task.
 */
package com.galdarix.uhome.control.base.handler;

import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceEvent;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.json.RouterSsidPasswordEvent;
import com.galdarix.uhome.control.base.json.entity.DeviceBaseInfoEntity;
import com.galdarix.uhome.control.base.json.entity.DeviceBleAdvEpp;
import com.galdarix.uhome.usdk.base.handler.NotifierHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.alarm.DeviceAlarm;

import app.listener.DeviceEventAdapter;
import app.listener.DeviceEventListener;
import app.listener.DeviceStatusListener;

public class ControlBaseNotifier extends NotifierHandler {
    /**
     * Copy-on-write lets a dispatched loop iterate while another thread adds or removes a listener
     * without ConcurrentModificationException. Each loop sees the list as it stood when iteration
     * began.
     */
    private final List<DeviceEventListener> mNotifiers = new CopyOnWriteArrayList<>();
    /**
     * Read only by notifyDevStateChange, through notifyExtracted.
     */
    private final List<DeviceStatusListener> mDevStateNotifiers = new CopyOnWriteArrayList<>();

    /**
     * Holder idiom: the instance is built when InstanceHolder is first initialised, which the JVM
     * does once and thread-safely. Because the holder is public, InstanceHolder.get() and
     * getInstance() return the same object.
     */
    public static class InstanceHolder {
        public final static ControlBaseNotifier instance = new ControlBaseNotifier();

        public static ControlBaseNotifier get(){
            return instance;
        }
    }
    public static ControlBaseNotifier getInstance(){
        return InstanceHolder.get();
    }

    private List<DeviceEventListener> getNotifierList() {
        return mNotifiers;
    }

    /**
     * Private, so the holder's field is the only instance.
     */
    private ControlBaseNotifier(){}

    /**
     * A null listener is ignored. Duplicates are not checked, so adding the same listener twice
     * makes it receive every event twice.
     */
    public void addNotifier(DeviceEventListener listener) {
        if (listener == null) {
            return;
        }
        mNotifiers.add(listener);
    }

    /**
     * List.remove(Object) drops only the first equal entry, so a listener added twice needs two
     * removals.
     */
    public void rmNotifier(DeviceEventListener listener) {
        if (listener == null) {
            return;
        }
        mNotifiers.remove(listener);
    }

    /**
     * One task keyed by devId runs notifyExtracted first and then the event listeners. Status
     * listeners are therefore always called before event listeners for the same change.
     */
    public void notifyDevStateChange(final String uid, final String devId,
                                     final int type, final DeviceStatus status,final int errCode) {
        dispatchToThread(devId, () -> {
            notifyExtracted(uid, devId, type, status,errCode);
            for (DeviceEventListener listener : getNotifierList()) {
                listener.onDeviceStatusChanged(uid, devId, type, status,errCode);
            }
        });
    }

    private void notifyExtracted(final String uid, final String devId,
                                 final int type, final DeviceStatus status,final  int errCode) {
        if (mDevStateNotifiers.isEmpty()) {
            return;
        }
        for (DeviceStatusListener listener : mDevStateNotifiers) {
            listener.onDeviceStatusChanged(uid, devId, type, status,errCode);
        }
    }

    public void notifyDevAttrChange(final String uid, final String devId,
                                    final int type,
                                    final List<Integer> metaVersions,
                                    final List<DeviceAttribute> attributes) {
        // Short form that passes errCode 0 and an empty body.
        notifyDevAttrChange(uid, devId, type, metaVersions, attributes, 0,"");
    }

    public void notifyDevAttrChange(final String uid, final String devId,
                                    final int type,
                                    final List<Integer> metaVersions,
                                    final List<DeviceAttribute> attributes,final int errCode,String body) {
        dispatchToThread(devId, () -> {
            for (DeviceEventListener listener : getNotifierList()) {
                // This path always passes false as the seventh argument of onDeviceAttributes.
                listener.onDeviceAttributes(uid, devId, type, metaVersions,
                        attributes, errCode, false, body);
            }
        });
    }

    /**
     * Only listeners that are DeviceEventAdapter instances get onDeviceOnline; other
     * DeviceEventListener implementations are skipped.
     */
    public void notifyDevAttrChange(String uId, String devId, int type) {
        dispatchToThread(devId, () -> {
            for (DeviceEventListener listener : getNotifierList()) {
                if (listener instanceof DeviceEventAdapter) {
                    ((DeviceEventAdapter) listener).onDeviceOnline(uId, devId,
                            type);
                }
            }
        });

    }

    public void notifyDevBaseInfoChange(final DeviceBaseInfoEntity info) {
        // A null info is still dispatched: the key becomes "" and every listener receives null.
        dispatchToThread(info == null ? "" : info.getDevId(), () -> {
            for (DeviceEventListener listener : getNotifierList()) {
                listener.onDeviceBaseInfo(info);
            }
        });
    }

    public void notifyBleUpdateProgress(final RouterSsidPasswordEvent nds) {
        // Uses the unkeyed dispatchToThread overload, because this event carries no device id
        // here.
        dispatchToThread(() -> {
            for (DeviceEventListener listener : getNotifierList()) {
                listener.onRouterSsidPassword(nds);
            }
        });
    }

    public void notifyBleAdvEpp(final DeviceBleAdvEpp epp) {
        dispatchToThread(() -> {
            for (DeviceEventListener listener : getNotifierList()) {
                listener.onBleAdvertise(epp);
            }
        });
    }

    /**
     * Keyed by uId rather than a device id; the level is forwarded to onCodeReceived.
     */
    public void notifyDevNetQualityLevelChange(final String uId, final int level) {
        dispatchToThread(uId, () -> {
            for (DeviceEventListener listener : getNotifierList()) {
                listener.onCodeReceived(uId, level);
            }
        });
    }

    public void notifyDevEventChange(final String uId, String devId, List<DeviceEvent> events) {
        dispatchToThread(devId, () -> {
            for (DeviceEventListener listener : getNotifierList()) {
                listener.onDeviceEvents(uId,devId,events);
            }
        });
    }
    /**
     * Alarms are delivered through onDeviceCapabilities, together with the meta list and errCode.
     */
    public void notifyDevAlarmChange(final String uId, String devId,int type, List<Integer> meta, List<DeviceAlarm> alarms,int errCode) {
        dispatchToThread(devId, () -> {
            for (DeviceEventListener listener : getNotifierList()) {
                listener.onDeviceCapabilities(uId,devId,type,meta,alarms,errCode);
            }
        });
    }
    /**
     * Keyed by uId; listeners receive only that id through onTopicChanged.
     */
    public void notifyDevControlStateChange(String uId){
        dispatchToThread(uId,()->{
            for (DeviceEventListener listener : getNotifierList()) {
                listener.onTopicChanged(uId);
            }
        });
    }

    /**
     * The overload is chosen by the argument's static type. An argument whose type implements both
     * listener interfaces needs a cast to compile and to pick a list.
     */
    public void addNotifier(DeviceStatusListener listener) {
        if (listener == null) {
            return;
        }
        mDevStateNotifiers.add(listener);
    }

    public void rmNotifier(DeviceStatusListener listener) {
        if (listener == null) {
            return;
        }
        mDevStateNotifiers.remove(listener);
    }
}
