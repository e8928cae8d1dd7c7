/*
 * Sends new Wi-Fi router credentials to a device that is already known and reports the outcome
 * through a BindCallback. updateRouterInfo checks its input, looks the device up through the
 * delegate and builds a router-info object with the route-info product. It then hands that object
 * to updateRouterSSID with itself as the listener, and the device answers later through
 * updateSSIDProgress, onSuccess or onFailure. The callback and device are kept in fields that the
 * request and those later answers share, so one instance serves one request at a time, and a new
 * call overwrites both.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.protocol;

import android.text.TextUtils;

import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.local.api.UpdateProgress;
import com.galdarix.uhome.uplus.upbindconfigplugin.BindConfigManager;
import com.galdarix.uhome.uplus.upbindconfigplugin.Log;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.BindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.delegate.UsdkManagerDelegate;
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.BindError;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindSuccess;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.BindProgressUtil;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKUpdateRouterSSIDCallBack;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKRouterInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public class UpdateRouterInfo implements IuSDKUpdateRouterSSIDCallBack {

    /**
     * Set on every updateRouterInfo call, even to null, and read by all three listener methods.
     */
    private BindCallback mBindCallback;
    /**
     * Set only after the device lookup; onSuccess reads its IDs to build the result.
     */
    private uSDKDevice uSDKDevice;

    /**
     * Returns without any report when the callback or delegate is null. A blank device ID, a null
     * wifiInfo or an empty network name is reported as failure "900003" before any device lookup
     * happens.
     */
    public void updateRouterInfo(UsdkManagerDelegate delegate, WiFiInfo wifiInfo,final String deviceId, BindCallback callBack) {
        mBindCallback = callBack;
        if(mBindCallback == null || delegate == null){
            return;
        }

        if(wifiInfo!=null){
            Log.logger().debug("UPBindConfigPlugin UpdateRouterInfo wifiInfo.getName() = " + wifiInfo.getName());
        }else{
            Log.logger().debug("UPBindConfigPlugin UpdateRouterInfo wifiInfo = null");
        }

        if(StringUtil.isBlank(deviceId)  || wifiInfo==null ||TextUtils.isEmpty(wifiInfo.getName())){
            BindFailure failure = new BindFailure();
            failure.setRetCode("900003");
            failure.setRetInfo("非法参数错误");

            callBack.onFailure(failure);

            return;
        }

        // An unknown ID is reported with the device-not-exist code and text taken from BindError.
        uSDKDevice = delegate.getDevice(deviceId);
         if (uSDKDevice==null){
             Log.logger().debug("UPBindConfigPlugin UpdateRouterInfo uSDKDevice = null");
             BindFailure failure = new BindFailure();
             failure.setRetCode(BindError.BIND_ERROR_DEVICE_NOT_EXIST.getRetCode());
             failure.setRetInfo(BindError.BIND_ERROR_DEVICE_NOT_EXIST.getRetInfo());

             callBack.onFailure(failure);
             return;
         }

        // If the route-info product cannot build router info from wifiInfo and 30, the request
        // ends with failure "900000".
        uSDKRouterInfo uSDKRouterInfo = BindConfigManager.getInstance().getRouteInfoProduct().createRouterInfo(wifiInfo,30);
        if(uSDKRouterInfo == null){
            Log.logger().debug("UPBindConfigPlugin UpdateRouterInfo uSDKRouterInfo == null");
            BindFailure failure = new BindFailure();
            failure.setRetCode("900000");
            failure.setRetInfo("操作失败");

            callBack.onFailure(failure);

            return;
        }

        // Returns at once; the outcome arrives later through the overrides below, on whatever
        // thread the device uses.
        uSDKDevice.updateRouterSSID(uSDKRouterInfo,this);
    }


    @Override
    public void updateSSIDProgress(UpdateProgress updateProgress) {

        Log.logger().debug("UPBindConfigPlugin UpdateRouterInfo process={}", updateProgress);

        // BindProgressUtil turns the progress into a string, which is forwarded as an event only
        // while a callback is stored.
        String process = BindProgressUtil.updateRouterInfoProgressTransform(updateProgress);
        if(mBindCallback != null){
            mBindCallback.onEvent(process);
        }

    }

    @Override
    public void onSuccess(Integer integer) {
        // The Integer argument is not used. The success result carries the IDs of the device
        // looked up in updateRouterInfo, and nothing is reported if that lookup never ran.
        if (uSDKDevice != null) {
            Log.logger().debug("UPBindConfigPlugin UpdateRouterInfo result={},{}", uSDKDevice.getDeviceId(), uSDKDevice.getUplusId());
            BindSuccess success = new BindSuccess();

            success.setUplusId(uSDKDevice.getUplusId());
            success.setDeviceId(uSDKDevice.getDeviceId());

            if (mBindCallback != null) {
                mBindCallback.onSuccess(success);
            }
        }
    }

    @Override
    public void onFailure(uSDKError usdkError) {
        BindFailure failure = new BindFailure();

        // A null error becomes "999999"; otherwise the numeric error code is passed on as a string
        // along with its description.
        if(usdkError == null){
            failure.setRetCode("999999");
            failure.setRetInfo("未知错误");

        }else{
            Log.logger().debug("UPBindConfigPlugin UpdateRouterInfo error={}", usdkError.toString());
            failure.setRetCode(String.valueOf(usdkError.getCode()));
            failure.setRetInfo(usdkError.getDescription());
        }

        if(mBindCallback != null){
            mBindCallback.onFailure(failure);
        }
    }
}
