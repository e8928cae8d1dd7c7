/*
 * Removes an observer's subscription to one family's device changes through the shared device
 * manager, then answers with an empty success map. It mirrors
 * SubscribeDeviceChangeByFamilyIdAction: the same isNullOrBlank check, the same error log, and the
 * same failure message when the familyId is rejected.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.action;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.UpDeviceLog;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDeviceResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.StringsUtil;

import java.util.HashMap;
import java.util.Map;

public class UnsubscribeDeviceChangeByFamilyIdAction extends AbsAction<Map<String, Boolean>> {
    private final String familyId;
    private final UpDeviceCenter.UpDeviceChangeObserver observer;

    public UnsubscribeDeviceChangeByFamilyIdAction(UpDeviceCenter deviceCenter, String familyId, UpDeviceCenter.UpDeviceChangeObserver observer) {
        super(deviceCenter);
        this.familyId = familyId;
        this.observer = observer;
    }

    @Override
    public void execute(UpDeviceResultCallback<Map<String, Boolean>> callback) {
        UpDeviceLog.logger().info("UnSubscribeDeviceChangeByFamilyIdAction familyId={}", familyId);
        // A rejected familyId never reaches the manager, so an existing subscription for it is
        // left as it was.
        if (StringsUtil.isNullOrBlank(familyId)) {
            UpDeviceLog.logger().error("UnsubscribeDeviceChangeByFamilyIdAction familyId is null or empty!");
            callback.onResult(ResultUtil.createFailureResult("familyId is null or empty!"));
            return;
        }
        UpDeviceInjection.getInstance().getManager().unsubscribeDeviceChangeWithFamilyId(familyId, observer);
        // The Boolean map is always empty, so it carries no per-family outcome.
        callback.onResult(ResultUtil.createSuccessResult(new HashMap<String, Boolean>()));
    }
}
