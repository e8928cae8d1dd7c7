/*
 * Converts device attribute notifications into DeviceAttribute lists and publishes them through
 * ControlBaseNotifier, on the per-device thread chosen by dispatchToThread. Before converting, it
 * reads the device record from UHomeDeviceManager, creating one if absent. The record's channel
 * decides whether attributes get a receive timestamp, and its virtual-group flag decides whether a
 * second "local" notification follows.
 */
package app.listener;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.handler.ControlBaseNotifier;
import com.galdarix.uhome.control.base.json.notify.DeviceAttrNotify;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import java.util.ArrayList;

public class DeviceAttrHandler extends NotifyHandler {
    private DeviceAttrHandler() {
    }

    private static class InstanceHolder {
        private static final DeviceAttrHandler INSTANCE = new DeviceAttrHandler();

        private static DeviceAttrHandler getInstance() {
            return INSTANCE;
        }
    }

    public static DeviceAttrHandler getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public void handleReceive(BasicNotify notify) {
        final String devId = notify == null ? "" : ((DeviceAttrNotify) notify).getDevId();
        ControlBaseNotifier.getInstance()
                .dispatchToThread(devId, () -> handleAttr(notify));
    }

    private void handleAttr(BasicNotify notify) {
        final DeviceAttrNotify dan = (DeviceAttrNotify) notify;
        String module = dan.getModule();
        String devId = dan.getDevId();
        UHomeDeviceInfo entry = UHomeDeviceManager.getInstance().getInfoByKey(devId);
        // An unknown device gets an entry created with an empty first argument, so the entry and
        // its DeviceInfo are available below.
        if (entry == null) {
            entry = UHomeDeviceManager.getInstance().newIfAbsent("", devId);
        }

        DeviceInfo deviceInfo = entry.getDeviceInfo();

        boolean isWifiNet = DeviceChannel.isHasAdvAbility(deviceInfo.getChannel());
        boolean isMesh = DeviceChannel.isBleMesh(deviceInfo.getChannel());

        // Converted once and shared by every attribute in this notification.
        long traceUniqueId = StringUtil.string2Long(dan.getUniqueId());
        ArrayList<DeviceAttribute> deviceAttributes = ListUtil.transform(dan.getAttrs(),
                kvi -> StringUtil.isNotBlank(kvi.getName()),
                kvi -> {
                    DeviceAttribute deviceAttribute = new DeviceAttribute(kvi.getName(), kvi.getValue());
                    deviceAttribute.setUniqueId(traceUniqueId);
                    // The attribute serial is set only when a trace id is present. Otherwise the
                    // attribute keeps its default.
                    if (!TextUtils.isEmpty(dan.getTraceId())) {
                        deviceAttribute.setAttrSn(dan.getTraceId());
                    }
                    // The timestamp is the time this handler ran, and only advertisement-capable
                    // or BLE mesh channels get one.
                    if (isWifiNet || isMesh) {
                        deviceAttribute.setTimeStamp(System.currentTimeMillis());
                    }
                    return deviceAttribute;
                });
        uSDKLogger.d("notify device attr msg: devId:<%s>, module<%s>", dan.getDevId(), module);
        // Carries the version and the increment flag. The "local" re-notification below passes
        // neither, and it reuses the same attribute list object.
        ControlBaseNotifier.getInstance().notifyDevAttrChange(module,
                dan.getDevId(), dan.getElementAddr(), dan.getSubdeviceList(),
                deviceAttributes, dan.getVersion(), dan.getIncrementAttr());

        // 云端推送的虚拟组属性再按本地模块通知一次, 手动推送的虚拟组属性除外
        boolean isGroup = deviceInfo.isVirtualGroup();
        if ("cloud".equals(dan.getModule()) && isGroup && !dan.isVirtualManual()) {
            ControlBaseNotifier.getInstance().notifyDevAttrChange(
                    "local", dan.getDevId(), dan.getElementAddr(), dan.getSubdeviceList(), deviceAttributes);
        }
    }
}
