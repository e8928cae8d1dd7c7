/*
 * Provides the shared flow for running one operation against the devices of a group. The
 * constructor copies the builder's fields. execute runs dispatchGroupDevices on an async task.
 * That method snapshots the cached device map and sorts the devices into two lists. It calls
 * operateGateway for each connected device in the first list and operateSubDevice for every device
 * in the second, then calls finishOperate exactly once. Subclasses supply only these three hooks.
 */
package app.control;

import app.alarm.AbsControlDevice;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.BaseDeviceInfo;
import com.galdarix.uhome.usdk.base.api.Executor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备操作模板类，结合子类只需要补充具体的控制命令方法即可
 * @param <B>    注册的构造器实现类
 */
public abstract class DeviceOperator<B extends RequestBuilder2> implements Executor {

    /** 设备Id  */
    public final String devId;
    /** 分组Id */
    public final List<Integer> groupIds;
    /** 操作模块 */
    public final String moduleName;
    /** 控制命令 */
    public final int operateType;
    /** 跟踪器 */
    public final Trace trace;

    /** 约定缓存处理句柄 */
    public final BaseControlService deviceCache;

    /**
     * Builder fields map by position, not by name: name becomes devId, description becomes
     * moduleName, code becomes operateType, ids becomes groupIds, and handler becomes deviceCache.
     */
    public DeviceOperator(B builder) {
        this.devId = builder.name;
        this.moduleName = builder.description;
        this.operateType = builder.code;
        this.groupIds = builder.ids;
        this.trace = builder.trace;
        this.deviceCache = builder.handler;
    }

    /**
     * 按组能力将操作分发到网关设备和组内子设备
     */
    public final void dispatchGroupDevices() {

        // Iterating a copy of the map means entries added to or removed from the cache during
        // dispatch do not disturb this pass.
        Map<String, AbsControlDevice> devCopy = new HashMap<>(this.deviceCache.devices);
        List<BaseDeviceInfo> singleDevGroup = new ArrayList<>();
        List<BaseDeviceInfo> multiDevGroup = new ArrayList<>();

        // A device with group ability 1 always goes to the first list, whether or not it lists
        // this devId. Any other device joins the second list only if its group ids contain devId,
        // its ability is 0, and its role is 0 or 3. For example, ability 0 with role 3 and devId
        // present is added, while role 1 is skipped.
        for (BaseDeviceInfo baseDeviceInfo : devCopy.values()) {
            //单设备组
            boolean condition = baseDeviceInfo.getGroupAbility() == 1;
            if (condition) {
                singleDevGroup.add(baseDeviceInfo);
            } else {
                boolean aBoolean = baseDeviceInfo.getGroupDevIds().contains(devId)
                        && baseDeviceInfo.getGroupAbility() == 0
                        && (baseDeviceInfo.getGroupRole() == 0 || baseDeviceInfo.getGroupRole() == 3);
                if (aBoolean) {
                    multiDevGroup.add(baseDeviceInfo);
                }
            }
        }

        for (BaseDeviceInfo d : singleDevGroup) {
            AbsControlDevice device = (AbsControlDevice) d;
            // 只对已连接设备进行操作
            boolean aBoolean = device.getStatus().ordinal() >= DeviceStatus.STATUS_CONNECTED.ordinal();
            if (aBoolean) {
                this.operateGateway(device.getDevId());
            }
        }

        // Unlike the first list, these devices are not filtered by connection status.
        for (BaseDeviceInfo d : multiDevGroup) {
            AbsControlDevice device = (AbsControlDevice) d;
            this.operateSubDevice(device.getDevId());
        }

        // 执行完成
        this.finishOperate();
    }

    /**
     * 对已连接的网关设备执行操作
     */
    public abstract void operateGateway(String subDevId);

    /**
     * 对组内包含当前设备的子设备执行操作
     */
    public abstract void operateSubDevice(String devId);

    /**
     * 即将完成设备操作
     */
    public abstract void finishOperate();

    @Override
    public void execute() {
        // Dispatch runs off the caller's thread, so execute returns before any device is operated
        // on.
        uSDKAsyncTask.execute(this::dispatchGroupDevices);
    }
}
