/*
 * Removes an observer's subscription to the listed devices through the shared device manager, then
 * reports success with an empty map. A null or empty list fails at once, without reaching the
 * manager. It mirrors SubscribeDeviceChangeByDeviceIdAction, taking the same ids and observer.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.action;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.UpDeviceLog;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDeviceResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.ResultUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnsubscribeDeviceChangeByDeviceIdAction extends AbsAction<Map<String, Boolean>> {

    private final List<String> deviceIds;
    private final UpDeviceCenter.UpDeviceChangeObserver observer;

    public UnsubscribeDeviceChangeByDeviceIdAction(UpDeviceCenter deviceCenter, List<String> deviceIds, UpDeviceCenter.UpDeviceChangeObserver observer) {
        super(deviceCenter);
        this.deviceIds = deviceIds;
        this.observer = observer;
    }

    @Override
    public void execute(UpDeviceResultCallback<Map<String, Boolean>> callback) {
        UpDeviceLog.logger().info("UnSubscribeDeviceChangeByDeviceIdAction deviceIds={}", deviceIds);
        // Only the list itself is validated; its entries go to the manager as they are.
        if (deviceIds == null || deviceIds.isEmpty()) {
            callback.onResult(ResultUtil.createFailureResult("deviceIds is null or empty!"));
            return;
        }
        UpDeviceInjection.getInstance().getManager().unsubscribeDeviceChangeWithDeviceIds(deviceIds, observer);
        // The Boolean map is always empty, so it says nothing about which ids were actually
        // unsubscribed.
        callback.onResult(ResultUtil.createSuccessResult(new HashMap<String, Boolean>()));
    }
}
