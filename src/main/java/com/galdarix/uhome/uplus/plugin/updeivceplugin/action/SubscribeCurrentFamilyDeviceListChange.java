/*
 * Registers a listener for changes to the current family's device list with the shared device
 * manager, then reports success at once with a new empty map. The result carries no devices; any
 * later updates reach the caller only through the listener. Nothing is checked, so whatever
 * listener was given, null included, is handed straight to the manager.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.action;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.device.api.CurrentFamilyDeviceListListener;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDeviceResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceInfoModel;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.ResultUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 订阅当前家庭设备列表的变化通知。
 *
 */
public class SubscribeCurrentFamilyDeviceListChange extends AbsAction<Map<String, DeviceInfoModel>> {
    private final CurrentFamilyDeviceListListener listener;

    public SubscribeCurrentFamilyDeviceListChange(UpDeviceCenter deviceCenter, CurrentFamilyDeviceListListener listener) {
        super(deviceCenter);
        this.listener = listener;
    }

    @Override
    public void execute(UpDeviceResultCallback<Map<String, DeviceInfoModel>> callback) {
        UpDeviceInjection.getInstance().getManager().subscribeCurrentFamilyDeviceListChange(listener);
        // Success here only means the registration call returned. The map is always empty.
        callback.onResult(ResultUtil.createSuccessResult(new HashMap<String, DeviceInfoModel>()));
    }
}
