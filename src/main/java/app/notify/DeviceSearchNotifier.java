/*
 * Broadcasts device search, binding, provisioning and control events to every registered
 * DeviceSearchListener2 through a shared instance. Each notify method wraps a loop over the
 * listener list in a task. It hands that task either to dispatch, overridden here to run it
 * through uSDKAsyncTask.execute, or to the inherited dispatchToThread; notifyDeviceInfo also
 * passes the device id with its task. The handlers in this package feed it, and notifyControlState
 * also forwards the device key to ScanDispatcher.
 */
package app.notify;

import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.handler.NotifierHandler;

import app.scanner.ScanDispatcher;
import device.BleAdvUnboundInfo;
import device.ConfigDevInfo;
import device.DeviceBleEvent;
import device.NewDirectSearchDto;
import device.UnconnectedDevResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备搜索消息通知类
 */
public class DeviceSearchNotifier extends NotifierHandler {
    /**
     * Copy-on-write list read by all dispatched tasks. Each loop iterates a snapshot, so listeners
     * can be added while events are in flight without breaking the loop.
     */
    public final List<DeviceSearchListener2> listeners;

    /**
     * Null listeners are ignored, so addListener cannot put a null into the dispatch loops.
     * Duplicates are kept and receive each event twice.
     */
    public void addListener(DeviceSearchListener2 l) {
        if (l != null) {
            listeners.add(l);
        }
    }

    public void notifyDeviceUpdate(final NewDirectSearchDto newDirectSearchDto) {
        dispatch(() -> {
            for (DeviceSearchListener2 listener : listeners) {
                listener.onDeviceUpdate(newDirectSearchDto);
            }
        });
    }

    public void notifyUnconnectedDev(final UnconnectedDevResult result) {
        dispatchToThread(() -> {
            for (DeviceSearchListener2 listener : listeners) {
                listener.onUnconnectedDevFound(result);
            }
        });
    }

    public void notifyDeviceInfo(String module, String standProtocolName, final UHomeDeviceInfo deviceInfo) {
        // getDeviceId is read on the calling thread before the task is queued, so deviceInfo must
        // be non-null. The id is passed to dispatchToThread along with the task.
        dispatchToThread(deviceInfo.getDeviceId(), () -> {
            for (DeviceSearchListener2 listener : listeners) {
                listener.onDeviceInfoUpdated(module, standProtocolName, deviceInfo);
            }
        });
    }

    public void notifyDeviceInfoDefault(String module, final UHomeDeviceInfo deviceInfo) {
        // Uses an empty protocol name when the caller has none.
        notifyDeviceInfo(module, "", deviceInfo);
    }

    public void notifyDeviceStatus(final BleAdvUnboundInfo advUnboundInfo) {
        dispatchToThread(() -> {
            for (DeviceSearchListener2 listener : listeners) {
                listener.onDeviceStatus(advUnboundInfo);
            }
        });
    }

    public void notifyDeviceEvent(final DeviceBleEvent bleEvent) {
        dispatchToThread(() -> {
            for (DeviceSearchListener2 listener : listeners) {
                listener.onDeviceEvent(bleEvent);
            }
        });
    }

    public void notifyBindResult(String deviceId, int ret) {
        dispatch(() -> {
            for (DeviceSearchListener2 listener : listeners) {
                listener.onBindResult(deviceId, ret);
            }
        });
    }


    public void notifyControlState(final String deviceKey, final DeviceControlState state) {
        // The listener loop is handed to dispatch. The ScanDispatcher publish that follows is not
        // part of that task and runs on the calling thread right after the hand-off.
        dispatch(() -> {
            for (DeviceSearchListener2 listener : listeners) {
                listener.onControlStateChanged(deviceKey, state);
            }
        });
        // 控制状态变更, 发结果消息
        ScanDispatcher.publishControlState(deviceKey);
    }

    public void notifySmartConfigAck(String devId, int seed, String uplusId, int secVersion, int configMode, String realDevId) {
        dispatch(() -> {
            for (DeviceSearchListener2 listener : listeners) {
                listener.onSmartConfigAck(devId, seed, uplusId, secVersion, configMode, realDevId);
            }
        });
    }

    public void notifyDeviceConfig(final ConfigDevInfo info) {
        dispatch(() -> {
            for (DeviceSearchListener2 listener : listeners) {
                listener.onConfigInfo(info);
            }
        });
    }

    public void notifyDeviceCode(String did, int code) {
        dispatch(() -> {
            for (DeviceSearchListener2 listener : listeners) {
                listener.onDeviceCode(did, code);
            }
        });
    }

    /**
     * 当需要给设备发指令时，通知该接口.
     *
     * @param module   模块
     * @param devId    设备ID
     * @param wifiMac  wifi mac地址
     * @param bleDevId ble设备ID
     * @param code     指令码
     * @param msg      指令信息
     */
    public void notifyDeviceMessage(final String module, final String devId, final String wifiMac,
                                    final String bleDevId, final int code, final String msg) {
        dispatchToThread(() -> {
            for (DeviceSearchListener2 listener : listeners) {
                listener.onDeviceMessage(module, devId, wifiMac, bleDevId, code, msg);
            }
        });
    }

    public void notifyDeviceMessageDefault(final String module, final String devId, final String wifiMac,
                                           final String bleDevId, final int code) {
        // Sends an empty message text; the code is passed through unchanged.
        notifyDeviceMessage(module, devId, wifiMac, bleDevId, code, "");
    }

    @Override
    public void dispatch(Runnable runnable) {
        // Every method here that calls dispatch rather than dispatchToThread therefore runs its
        // listener loop via uSDKAsyncTask.
        uSDKAsyncTask.execute(runnable);
    }

    public static DeviceSearchNotifier getInstance() {
        return SearchNotifierHolder.getInstance();
    }

    /**
     * Public, so separate instances can be created. Each has its own listener list, and listeners
     * registered on one do not hear events sent through getInstance.
     */
    public DeviceSearchNotifier() {
        listeners = new CopyOnWriteArrayList<>();
    }

    public static class SearchNotifierHolder {
        public static final DeviceSearchNotifier INSTANCE = new DeviceSearchNotifier();

        public static DeviceSearchNotifier getInstance() {
            return INSTANCE;
        }

    }
}
