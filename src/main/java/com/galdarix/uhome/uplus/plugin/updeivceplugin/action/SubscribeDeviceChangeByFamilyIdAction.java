/*
 * Subscribes an observer to changes of every device in one family through the shared device
 * manager, then replies with an empty success map. The familyId is checked with
 * StringsUtil.isNullOrBlank, not the plain null or empty test used by the id-list actions. A
 * failing check is logged at error level and answered with a failure, and the manager is not
 * called.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.action;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.UpDeviceLog;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDeviceResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceAttributeModel;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.StringsUtil;

import java.util.HashMap;
import java.util.Map;

public class SubscribeDeviceChangeByFamilyIdAction extends AbsAction<Map<String, DeviceAttributeModel>> {
    private final String familyId;
    private final UpDeviceCenter.UpDeviceChangeObserver observer;

    public SubscribeDeviceChangeByFamilyIdAction(UpDeviceCenter deviceCenter, String familyId, UpDeviceCenter.UpDeviceChangeObserver observer) {
        super(deviceCenter);
        this.familyId = familyId;
        this.observer = observer;
    }

    @Override
    public void execute(UpDeviceResultCallback<Map<String, DeviceAttributeModel>> callback) {
        UpDeviceLog.logger().info("SubscribeDeviceChangeByFamilyIdAction familyId={}", familyId);
        // The check runs after the info log, so a rejected familyId still shows up in the log.
        if (StringsUtil.isNullOrBlank(familyId)) {
            UpDeviceLog.logger().error("SubscribeDeviceChangeByFamilyIdAction familyId is null or empty!");
            callback.onResult(ResultUtil.createFailureResult("familyId is null or empty!"));
            return;
        }
        // The same familyId and observer should later go to
        // UnsubscribeDeviceChangeByFamilyIdAction to stop the updates.
        UpDeviceInjection.getInstance().getManager().subscribeDeviceChangeWithFamilyId(familyId, observer);
        // The map is always new and empty. Device changes reach the caller only through the
        // observer.
        callback.onResult(ResultUtil.createSuccessResult(new HashMap<String, DeviceAttributeModel>()));
    }
}
