/*
 * Listens for device reports and forwards selected ones, filtered by family, to a
 * DeviceMessageBatchManager for throttled delivery to an H5 page. Nothing is forwarded until
 * setDispatchMessage(true) is called, and only devices whose family id equals the one given to
 * setFamilyId pass. Each accepted device is converted by the UpDeviceJsonAdapter and handed to the
 * manager together with the page. release drops all three collaborators, after which forwarded
 * reports stop at the null manager check.
 */
package com.galdarix.uhome.nebula.device;

import android.text.TextUtils;

import com.alipay.mobile.h5container.api.H5Page;
import com.galdarix.uhome.nebula.base.NebulaLog;
import com.galdarix.uhome.nebula.device.util.DeviceHelper;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过监听UpDeviceListener设备变化，进行批量上报
 *
 */
public class BatchUpDeviceListener implements UpDeviceListener {
    private DeviceMessageBatchManager messageBatchManager;
    private UpDeviceJsonAdapter deviceJsonAdapter;
    private H5Page h5Page;
    //标示等价返回自动刷新状态值为10000,
    public static final int AUTO_REFRESH_STATUE = 10000;


    //仅在此familyId内流转通信
    private String familyId;
    //控制消息变化是否转发js
    private boolean isDispatchMessage = false;


    /**
     * 构造对象
     *
     * @param messageBatchManager 设备批量消息管理器
     * @param deviceJsonAdapter   设备模型与json之间转换适配器
     * @param h5Page              h5页面渲染
     */
    public BatchUpDeviceListener(DeviceMessageBatchManager messageBatchManager, UpDeviceJsonAdapter deviceJsonAdapter,
        H5Page h5Page) {
        this.messageBatchManager = messageBatchManager;
        this.deviceJsonAdapter = deviceJsonAdapter;
        this.h5Page = h5Page;

    }

    @Override
    public void onDeviceReport(int action, UpDevice device) {
        // Every report is logged, including ones ignored below; device must be non-null because
        // deviceId is read here.
        NebulaLog.logger().info("DeviceMessageBatchManager BatchUpDeviceListener, action: {},deviceId={}, device: {},isDispatchMessage: {}",
            action, device.deviceId(), device, isDispatchMessage);

        if (!isDispatchMessage){
            return;
        }
        // Only these action codes plus AUTO_REFRESH_STATUE lead to a merge; the map is rebuilt on
        // every report while dispatching is on, and the codes serve only as lookup keys, so for
        // example action 16387 is not listed and is dropped.
        Map<Integer, Boolean> changedCodeMap = new HashMap<>();
        changedCodeMap.put(16384, true);
        changedCodeMap.put(16385, true);
        changedCodeMap.put(16386, true);
        changedCodeMap.put(16388, true);
        changedCodeMap.put(16390, true);
        changedCodeMap.put(16389, true);
        changedCodeMap.put(16394, true);
        changedCodeMap.put(16398, true);

        changedCodeMap.put(AUTO_REFRESH_STATUE, true);

        changedCodeMap.put(16395, true);
        changedCodeMap.put(16396, true);
        changedCodeMap.put(16397, true);
        changedCodeMap.put(16399, true);
        changedCodeMap.put(16401, true);


        if (changedCodeMap.get(action) != null) {
            //执行批量合并分发
            batchMergeDeviceChange(device);
        }
    }

    /**
     * 执行设备变化批量合并分发
     *
     * @param device
     */
    private void batchMergeDeviceChange(UpDevice device) {
        final DeviceMessageBatchManager manager = messageBatchManager;
        if (manager != null) {
            String changedDeviceId = device.deviceId();
            NebulaLog.logger().info("DeviceMessageBatchManager changed deviceId={}", changedDeviceId);
            //按设备所属familyId过滤
            String owerFamilyId = DeviceHelper.getDeviceFamilyId(device);
            // TextUtils.equals treats two nulls as equal, so a device with no family id matches
            // while familyId has never been set.
            if (TextUtils.equals(owerFamilyId, familyId)) {
                NebulaLog.logger().info("DeviceMessageBatchManager batchMergeDeviceChange familyId same currentFamily={},deviceId={},connection={}"
                        ,familyId, changedDeviceId, device.getConnection());
                // Conversion runs on the caller's thread; the manager only stores the converted
                // result keyed by device id.
                NebulaDeviceInfo deviceInfo = deviceJsonAdapter.deviceToJsonInfo(device);

                // The page passed here replaces the manager's stored page on every change.
                manager.onDeviceChange(deviceInfo, h5Page);
            } else {
                NebulaLog.logger().info("DeviceMessageBatchManager batchMergeDeviceChange familyId diff abandon,owerFamily={},currentFamily={},deviceId={}",
                        owerFamilyId, familyId, changedDeviceId);
            }

        } else {
            NebulaLog.logger().info("DeviceMessageBatchManager batchMergeDeviceChange not use batchSubscribeNewDeviceChange");
        }
    }

    /**
     * isDispatchMessage and familyId are left as they are.
     */
    public void release() {
        messageBatchManager = null;
        deviceJsonAdapter = null;
        h5Page = null;
    }

    public DeviceMessageBatchManager getMessageBatchManager() {
        return messageBatchManager;
    }

    public void setMessageBatchManager(DeviceMessageBatchManager messageBatchManager) {
        this.messageBatchManager = messageBatchManager;
    }

    public UpDeviceJsonAdapter getDeviceJsonAdapter() {
        return deviceJsonAdapter;
    }

    public void setDeviceJsonAdapter(UpDeviceJsonAdapter deviceJsonAdapter) {
        this.deviceJsonAdapter = deviceJsonAdapter;
    }

    public H5Page getH5Page() {
        return h5Page;
    }

    public void setH5Page(H5Page h5Page) {
        this.h5Page = h5Page;
    }

    public boolean isDispatchMessage() {
        return isDispatchMessage;
    }

    /**
     * Takes effect from the next report; changes already queued in the manager are still
     * delivered.
     */
    public void setDispatchMessage(boolean dispatchMessage) {
        isDispatchMessage = dispatchMessage;
        NebulaLog.logger().info("DeviceMessageBatchManager update isDispatchMessage={}", isDispatchMessage);
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
        NebulaLog.logger().info("DeviceMessageBatchManager update familyId={}", familyId);
    }


}
