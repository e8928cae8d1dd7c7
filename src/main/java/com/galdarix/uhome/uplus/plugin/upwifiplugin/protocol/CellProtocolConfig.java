/*
 * Cellular side of the network configuration. It has no switch to turn on or read, so turnOnSwitch
 * and isSwitchEnable answer NOT_SUPPORT_ERROR at once, the latter with an UNKNOWN state. Only
 * jumpToSettingPage does real work: it opens the data roaming settings screen when some activity
 * can handle it. Failure is reported on a null activity, when no activity handles the intent, or
 * on any exception.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.ErrConstant;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginManager;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.log.UpWifiPluginLog;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.BaseResult;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.SwitchState;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.SwitchStateResult;

public class CellProtocolConfig implements INetworkConfig {

    @Override
    public void turnOnSwitch(Activity activity, int switchType, OnBaseResultCallback back) {
        back.onResult(new BaseResult(ErrConstant.ErrCode.NOT_SUPPORT_ERROR, ErrConstant.ErrInfo.NOT_SUPPORT_ERROR));
    }

    @Override
    public void isSwitchEnable(OnSwitchEnableCallback callback) {
        SwitchStateResult stateResult = new SwitchStateResult(ErrConstant.ErrCode.NOT_SUPPORT_ERROR,
                ErrConstant.ErrInfo.NOT_SUPPORT_ERROR);
        stateResult.setSwitchState(SwitchState.UNKNOWN);
        callback.onSwitchEnableResult(stateResult);
    }

    @Override
    public void jumpToSettingPage(Activity activity, OnJumpSettingPageCallBack back) {
        try {
            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            // A null activity reports failure and returns.
            if (activity == null) {
                back.onFailure();
                return;
            }
            // A zero count means no activity resolves the intent, so failure is reported instead
            // of calling startActivity.
            int count = UpWifiPluginManager.getInstance().getNetworkConfigDelegate().queryIntentActivities(activity, intent);
            if (count > 0) {
                activity.startActivity(intent);
                back.onSuccess();
            } else {
                back.onFailure();
            }
        } catch (Exception e) {
            UpWifiPluginLog.logger().error("CellProtocolConfig.jumpToSettingPage() error", e);
            back.onFailure();
        }
    }
}
