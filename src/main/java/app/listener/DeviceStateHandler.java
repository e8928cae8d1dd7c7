/*
 * Turns device state notifications into DeviceStatus values and forwards them to
 * ControlBaseNotifier through one shared instance. On low-end platforms connecting states are
 * dropped before any logging or forwarding, and a state from the ble module with errNo 50014 is
 * also reported to DeviceSearchNotifier.
 */
package app.listener;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.handler.ControlBaseNotifier;
import com.galdarix.uhome.control.base.json.notify.DeviceStateNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import app.notify.DeviceSearchNotifier;

/**
 * 设备状态通知
 */

public class DeviceStateHandler extends NotifyHandler {

    /**
     * Delegates to HandlerHolder, whose static field creates the instance when HandlerHolder is
     * first initialised.
     */
    public static DeviceStateHandler getInstance() {
        return HandlerHolder.getInstance();
    }

    public static class HandlerHolder {
        public static DeviceStateHandler instance = new DeviceStateHandler();

        public static DeviceStateHandler getInstance() {
            return instance;
        }
    }

    /**
     * Set once by the static block when the class loads, so a platform check result holds for the
     * life of the process.
     */
    public static final boolean lowPlatform;

    static {
        lowPlatform = AndroidDeviceUtil.isLowPlatform();
    }

    @Override
    public void handleReceive(BasicNotify notify) {
        // The cast throws ClassCastException if a notify of any other type reaches this handler.
        DeviceStateNotify deviceStateNotify = (DeviceStateNotify) notify;
        DeviceStatus status = DeviceStatus.getInstance(deviceStateNotify.getState());


        // 低端机暂不通知connecting
        if (lowPlatform && status == DeviceStatus.STATUS_CONNECTING) {
            // Returning here also skips the debug log and every listener notification for this
            // state.
            return;
        }

        uSDKLogger.d("notify device state msg: devId:<%s>, module:<%s>, state:<%s>, errNo:<%d>",
                deviceStateNotify.getDevId(), deviceStateNotify.getModule(), status, deviceStateNotify.getErrNo());
        // The element address is forwarded along with module, device ID, status and error number.
        ControlBaseNotifier.getInstance().notifyDevStateChange(deviceStateNotify.getModule(), deviceStateNotify.getDevId(),
                deviceStateNotify.getElementAddr(), status, deviceStateNotify.getErrNo());
        // ble模块上报错误码50014时，额外通过设备搜索通知回调
        if (StringUtil.equals(deviceStateNotify.getModule(), "ble") && deviceStateNotify.getErrNo() == 50014) {
            DeviceSearchNotifier.getInstance().notifyDeviceMessageDefault("ble", deviceStateNotify.getDevId(), null, null,
                    50014);
        }
    }
}
