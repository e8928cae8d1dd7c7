/*
 * Subscribes an observer to changes of the listed devices through the shared device manager, then
 * reports success with an empty map. A null or empty id list fails at once, and no subscription is
 * made. Its counterpart UnsubscribeDeviceChangeByDeviceIdAction takes the same ids and observer.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.action;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.UpDeviceLog;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDeviceResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceAttributeModel;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.ResultUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscribeDeviceChangeByDeviceIdAction extends AbsAction<Map<String, DeviceAttributeModel>> {
    private final List<String> deviceIds;
    private final UpDeviceCenter.UpDeviceChangeObserver observer;

    public SubscribeDeviceChangeByDeviceIdAction(UpDeviceCenter deviceCenter, List<String> deviceIds, UpDeviceCenter.UpDeviceChangeObserver observer) {
        super(deviceCenter);
        this.deviceIds = deviceIds;
        this.observer = observer;
    }

    @Override
    public void execute(UpDeviceResultCallback<Map<String, DeviceAttributeModel>> callback) {
        UpDeviceLog.logger().info("SubscribeDeviceChangeByDeviceIdAction deviceIds={}", deviceIds);
        // The list is checked only for null or empty. Individual ids in it, even null or empty
        // ones, are passed through unchecked.
        if (deviceIds == null || deviceIds.isEmpty()) {
            callback.onResult(ResultUtil.createFailureResult("deviceIds is null or empty!"));
            return;
        }
        UpDeviceInjection.getInstance().getManager().subscribeDeviceChangeWithDeviceIds(deviceIds, observer);
        // Success is reported as soon as the manager call returns. The map is always empty, and
        // attribute data arrives only through the observer.
        callback.onResult(ResultUtil.createSuccessResult(new HashMap<String, DeviceAttributeModel>()));
    }
}
