/*
 * Implements IUpDevicePlugin by turning each request into an action object built from the shared
 * UpDeviceCenter and the call's arguments, then running it with the caller's callback. The
 * constructor starts the attribute filter fetch and initialises UpDeviceFlowManager. Subscriptions
 * keep one caller listener per kind in a field and register a fixed observer with the device
 * center. When changes arrive, the observer turns the UpDevice list into a map keyed by deviceId
 * and hands it to the stored listener on the main thread. Because only one listener is kept per
 * kind, a new subscription of that kind replaces the listener for all earlier ones.
 * subscribeDeviceListChange must be called separately to attach the device-list listener.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin;

import android.os.Handler;
import android.os.Looper;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.UpDeviceLog;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.api.CurrentFamilyDeviceListListener;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.action.CheckBoardFOTAInfoAction;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.action.ExecuteCommonDeviceOperationAction;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.action.GetAllDeviceInfosAction;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.action.GetDeviceAttributeByDeviceIdAction;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.action.GetDeviceAttributeMapAction;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.action.GetDeviceInfoById;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.action.GetDeviceInfoMapByFamilyIdAction;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.action.SubscribeCurrentFamilyDeviceListChange;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.action.SubscribeDeviceChangeByDeviceIdAction;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.action.SubscribeDeviceChangeByFamilyIdAction;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.action.UnsubscribeDeviceChangeByDeviceIdAction;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.action.UnsubscribeDeviceChangeByFamilyIdAction;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.action.UpdateDeviceListAction;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.action.WakeUpAction;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.DeviceIdMapResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.ListResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDeviceResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.listener.BatchDeviceListChangedListener;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.listener.CurrentFamilyDeviceListChangeListener;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.listener.UpDeviceChangedListener;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.Command;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceAttributeModel;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceInfoModel;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.AttributeFilter;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.ResultUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description uplus-updeivceplugin插件对外接口
 */

public class UpDevicePlugin implements IUpDevicePlugin {

    /**
     * May be null at construction; only subscribeDeviceListChange fills it from UpDeviceInjection,
     * while every other method passes it to the actions as is.
     */
    private UpDeviceCenter upDeviceCenter;
    /**
     * Set by subscribeCurrentFamilyDeviceListChange and read by currentFamilyDeviceListListener
     * when the center reports a change.
     */
    CurrentFamilyDeviceListChangeListener currentDeviceListListener;

    /**
     * Bound to the main looper, so every listener callback posted through it runs on the UI
     * thread, whichever thread the device center notifies from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UpDevicePlugin(UpDeviceCenter upDeviceCenter) {
        this.upDeviceCenter = upDeviceCenter;
        AttributeFilter.getFilterAttributeFromServer();
        UpDeviceFlowManager.getInstance().init();
    }

    /**
     * Set from outside; it receives only a default success result, not the changed devices, so a
     * receiver must query again to get the list.
     */
    public BatchDeviceListChangedListener deviceListChangeListener;
    UpDeviceCenter.Listener updeviceManagerListener = new UpDeviceCenter.Listener() {
        @Override
        public void onDeviceListChange(List<UpDevice> newDevices) {
            if (deviceListChangeListener != null) {
                // A null list only skips the size log; the listener is still notified.
                if (newDevices != null) {
                    UpDeviceLog.logger().info("subscribeDeviceListChange notifyDeviceListChange size = " + newDevices.size());
                }
                deviceListChangeListener.onDeviceListChanged(ResultUtil.defaultSuccessResult());
            }
        }
    };

    public void subscribeDeviceListChange() {
        UpDeviceLog.logger().info("subscribeDeviceListChange");
        // Falls back to the injected manager when none was passed in; if both are null, nothing is
        // attached.
        if (upDeviceCenter == null) {
            upDeviceCenter = UpDeviceInjection.getInstance().getManager();
        }
        if (upDeviceCenter == null) {
            UpDeviceLog.logger().info("subscribeDeviceListChange updeviceManager is null ,return");
            return;
        }
        upDeviceCenter.attach(updeviceManagerListener,
                true);
    }

    /**
     * 更新设备列表
     *
     * @param requestAll 是否请求全部
     *                   ture 获取远端所有设备列表 false 获取家下有更新的设备列表
     */
    @Override
    public void updateDeviceList(boolean requestAll, ListResultCallback<DeviceInfoModel> callBack) {
        new UpdateDeviceListAction(upDeviceCenter, requestAll).execute(callBack);

    }


    /**
     * 根据familyId，获取所有可映设备的设备信息
     */
    @Override
    public void getDeviceInfoMap(String familyId, DeviceIdMapResultCallback<DeviceInfoModel> callback) {
        new GetDeviceInfoMapByFamilyIdAction(upDeviceCenter, familyId).execute(callback);
    }


    /**
     * 根据deviceId,返回对应的设备属性信息
     */
    @Override
    public void getDeviceAttributeById(String deviceId, UpDeviceResultCallback<DeviceAttributeModel> callback) {
        new GetDeviceAttributeByDeviceIdAction(upDeviceCenter, deviceId).execute(callback);
    }

    /**
     * 根据familyId，返回所有可映设备的设备属性信息
     */
    @Override
    public void getDeviceAttributeMap(String familyId, DeviceIdMapResultCallback<DeviceAttributeModel> callBack) {
        new GetDeviceAttributeMapAction(upDeviceCenter, familyId).execute(callBack);

    }

    /**
     * 执行通用设备命令
     *
     * @param deviceId 标识应用设备id
     * @param commands 指令域
     * @param subDeviceId 子设备id
     * @param groupName 群组编号
     */
    @Override
    public void executeOperation(String deviceId, List<Command> commands, String subDeviceId, String groupName, UpDeviceResultCallback<String> callback) {
        // The sub-device id and group name are set before execute so the action sees them when it
        // runs.
        ExecuteCommonDeviceOperationAction operationAction = new ExecuteCommonDeviceOperationAction(upDeviceCenter, deviceId, commands);
        operationAction.setSubDeviceId(subDeviceId);
        operationAction.setGroupName(groupName);
        operationAction.execute(callback);
    }

    /**
     * 根据familyId，返回所有可映设备的设备属性信息，设备属性变化回调
     */
    private UpDeviceChangedListener deviceChangedListenerByFamilyId;
    /**
     * The same instance is registered by every familyId subscription and passed again on
     * unsubscribe, so the center can match it when it removes the observer.
     */
    private final UpDeviceCenter.UpDeviceChangeObserver observerByFamilyId = new UpDeviceCenter.UpDeviceChangeObserver() {

        @Override
        public void handleDevicePropertyChanged(final List<UpDevice> devicePropertys) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (deviceChangedListenerByFamilyId != null && devicePropertys != null) {
                        // If two entries share a deviceId, the later one overwrites the earlier
                        // one in the map.
                        Map<String, DeviceAttributeModel> dd = new HashMap<>();
                        for (UpDevice device : devicePropertys) {
                            dd.put(device.deviceId(), DeviceAttributeModel.createByUpDevice(device));
                        }
                        deviceChangedListenerByFamilyId.onDeviceChanged(dd);
                    }
                }
            });

        }
    };

    @Override
    public void subscribeDeviceChangeByFamilyId(String familyId, UpDeviceChangedListener deviceChangedListener, DeviceIdMapResultCallback<DeviceAttributeModel> resultCallback) {
        // Stored before the action runs, so changes reported right after subscribing reach this
        // listener; it replaces any listener from an earlier familyId subscription.
        deviceChangedListenerByFamilyId = deviceChangedListener;
        new SubscribeDeviceChangeByFamilyIdAction(upDeviceCenter, familyId, observerByFamilyId).execute(resultCallback);

    }

    @Override
    public void unsubscribeDeviceChangeByFamilyId(String familyId, DeviceIdMapResultCallback<Boolean> resultCallback) {
        // The listener field is left as is; only the observer is handed to the unsubscribe action.
        new UnsubscribeDeviceChangeByFamilyIdAction(upDeviceCenter, familyId, observerByFamilyId).execute(resultCallback);

    }


    /**
     * 订阅当前选中homeid下的设备列表
     */

    @Override
    public void subscribeCurrentFamilyDeviceListChange(UpDeviceResultCallback resultCallback, CurrentFamilyDeviceListChangeListener currentDeviceListListener) {
        // Missing arguments end the call without invoking the callback, so the caller gets no
        // response at all.
        if (resultCallback == null || currentDeviceListListener == null) {
            UpDeviceLog.logger().info("subscribeCurrentFamilyDeviceListChange param error");
            return;
        }
        this.currentDeviceListListener = currentDeviceListListener;
        // Registers the internal currentFamilyDeviceListListener, which later forwards to the
        // listener stored above.
        new SubscribeCurrentFamilyDeviceListChange(upDeviceCenter, currentFamilyDeviceListListener).execute(resultCallback);
    }

    @Override
    public void wakeUp(String deviceId, UpDeviceResultCallback resultCallback) {
        // Without a callback the request is dropped and only logged.
        if (resultCallback == null) {
            UpDeviceLog.logger().info("wakeUp param error");
            return;
        }
        new WakeUpAction(upDeviceCenter, deviceId).execute(resultCallback);
    }

    @Override
    public void checkBoardFotaInfo(String deviceId, UpDeviceResultCallback resultCallback) {
        // Without a callback the FOTA check is skipped and only logged.
        if (resultCallback == null) {
            UpDeviceLog.logger().info("checkBoardFotaInfo param error");
            return;
        }
        new CheckBoardFOTAInfoAction(upDeviceCenter, deviceId).execute(resultCallback);
    }


    /**
     * 根据deviceId订阅设备属性变化
     */
    private UpDeviceChangedListener deviceChangedListenerByDeviceIds;
    /**
     * Works like observerByFamilyId but is shared by the deviceId-based subscribe and unsubscribe
     * calls.
     */
    private final UpDeviceCenter.UpDeviceChangeObserver observerByDeviceIds = new UpDeviceCenter.UpDeviceChangeObserver() {

        @Override
        public void handleDevicePropertyChanged(final List<UpDevice> devicePropertys) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (deviceChangedListenerByDeviceIds != null && devicePropertys != null) {
                        Map<String, DeviceAttributeModel> dd = new HashMap<>();
                        for (UpDevice device : devicePropertys) {
                            dd.put(device.deviceId(), DeviceAttributeModel.createByUpDevice(device));
                        }
                        deviceChangedListenerByDeviceIds.onDeviceChanged(dd);
                    }
                }
            });

        }
    };

    @Override
    public void subscribeDeviceChangeByDeviceId(List<String> deviceIds, UpDeviceChangedListener deviceChangedListener, DeviceIdMapResultCallback<DeviceAttributeModel> resultCallback) {
        // Replaces the listener used by every earlier deviceId subscription, not only the one for
        // these ids.
        deviceChangedListenerByDeviceIds = deviceChangedListener;
        new SubscribeDeviceChangeByDeviceIdAction(upDeviceCenter, deviceIds, observerByDeviceIds).execute(resultCallback);
    }

    @Override
    public void unsubscribeDeviceChangeByDeviceId(List<String> deviceIds, DeviceIdMapResultCallback<Boolean> resultCallback) {
        // The same observer instance as at subscribe time is passed so the center can identify it.
        new UnsubscribeDeviceChangeByDeviceIdAction(upDeviceCenter, deviceIds, observerByDeviceIds).execute(resultCallback);
    }

    /**
     * 根据deviceId，获取对应设备的设备信息
     */
    @Override
    public void getDeviceInfoById(String deviceId, UpDeviceResultCallback<DeviceInfoModel> callback) {
        new GetDeviceInfoById(upDeviceCenter, deviceId).execute(callback);
    }

    @Override
    public void getAllDeviceInfos(DeviceIdMapResultCallback<DeviceInfoModel> resultCallback) {
        new GetAllDeviceInfosAction(upDeviceCenter).execute(resultCallback);
    }


    /**
     * Registered with the center by SubscribeCurrentFamilyDeviceListChange; it builds
     * DeviceInfoModel entries tagged with the family id the center reports.
     */
    private CurrentFamilyDeviceListListener currentFamilyDeviceListListener = new CurrentFamilyDeviceListListener() {

        @Override
        public void onDeviceListChange(final List<UpDevice> devices, final String currentFamilyId) {
            // Checked on the notifying thread before posting, so changes reported before anything
            // has subscribed are only logged.
            if (currentDeviceListListener == null) {
                UpDeviceLog.logger().info("CurrentFamilyDeviceListListener currentDeviceListListener size {}, familyId is {} ", devices, currentFamilyId);
                return;
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null device list is passed on as a null map, while an empty list becomes
                    // an empty map.
                    if (devices == null) {
                        currentDeviceListListener.onDeviceChanged(null);
                    } else {
                        Map<String, DeviceInfoModel> map = new HashMap<>();
                        for (UpDevice device : devices) {
                            map.put(device.deviceId(), DeviceInfoModel.create(device, currentFamilyId));
                        }
                        currentDeviceListListener.onDeviceChanged(map);
                    }
                }
            });

        }
    };

}
