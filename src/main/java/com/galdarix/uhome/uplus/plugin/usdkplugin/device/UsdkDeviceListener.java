/*
 * Adapts SDK device callbacks to the plugin's own listener interfaces. An instance holds up to two
 * targets, a state listener and a status listener, set by constructor or setter. Mesh pair state
 * changes go to whichever of them is set, while the paired and unpaired sub-device lists go only
 * to the status listener. The other device callbacks have empty bodies, so attribute, alarm,
 * online, base info and sub-device events stop here.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.device;

import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.DeviceListener;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKUMeshPairDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class UsdkDeviceListener extends DeviceListener {

    /**
     * Either field may be null, since each constructor sets just one of them; every forward checks
     * for null before calling.
     */
    IUsdkDeviceStateListener stateListener;


    IUsdkDeviceStatusListener statusListener;


    public UsdkDeviceListener(IUsdkDeviceStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Both constructors take one argument of different interface types, so passing a null literal
     * needs a cast to choose one.
     */
    public UsdkDeviceListener(IUsdkDeviceStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public IUsdkDeviceStateListener getStateListener() {
        return stateListener;
    }
    public void setStateListener(IUsdkDeviceStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public IUsdkDeviceStatusListener getStatusListener() {
        return statusListener;
    }

    public void setStatusListener(IUsdkDeviceStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void onDeviceBaseInfoChange(uSDKDevice uSDKDevice) {

    }


    /**
     * 设备的umesh配对状态改变
     *
     * @param device 设备
     * @param states umesh配对状态
     */
    @Override
    public void onUpdateUMeshPairState(uSDKDevice device, int states) {
        UsdkPluginLog.logger().info("onUpdateUMeshPairState device is {}， state is {}", device, states);
        // When both targets are set, the state listener is called first, then the status listener.
        if (stateListener != null) {
            stateListener.onMeshPairStateChange(device, states);
        }
        if (statusListener != null) {
            statusListener.onMeshPairStateChange(device, states);
        }
    }

    /**
     * 更新设备待配对umesh状态列表
     *
     * @param device 主设备
     * @param devs 需要配对的umesh子设备列表
     */
    @Override
    public void onUpdateUMeshUnPairDevs(uSDKDevice device,  List<uSDKUMeshPairDeviceInfo> devs) {
        // statusListener is logged as well, so when it is null the log shows that the event was
        // dropped.
        UsdkPluginLog.logger().info("onUpdateUMeshUnPairDevs device is {}， devs is {}, statusListener is {}" , device, devs, statusListener);
        if (statusListener != null) {
            statusListener.onUpdateUMeshUnPairDevs(device, devs);
        }
    }

    /**
     *  更新设备已配对umesh状态列表
     *
     * @param device 设备
     * @param devs  umesh配对设备信息列表
     */
    @Override
    public void onUpdateUMeshPairedDevs(uSDKDevice device, List<uSDKUMeshPairDeviceInfo> devs) {
        UsdkPluginLog.logger().info("onUpdateUMeshPairedDevs device is {}， devs is {}, statusListener is {}" , device, devs, statusListener);
        if (statusListener != null) {
            statusListener.onUpdateUMeshPairedDevs(device, devs);
        }
    }

    @Override
    public void onSubDeviceListChange(uSDKDevice device, ArrayList<uSDKDevice> devices) {

    }

    @Override
    public void onDeviceOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst connectionState, int errCode) {

    }


    @Override
    public void onDeviceAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> attributes) {

    }

    @Override
    public void onDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarms) {

    }

}
