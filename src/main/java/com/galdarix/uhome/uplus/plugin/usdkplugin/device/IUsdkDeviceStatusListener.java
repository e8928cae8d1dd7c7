package com.galdarix.uhome.uplus.plugin.usdkplugin.device;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKUMeshPairDeviceInfo;

import java.util.List;

/**
 * UsdkDeviceListener forwards its pair state, paired list and unpaired list callbacks to this type
 * whenever one is set.
 */
public interface IUsdkDeviceStatusListener {

    /**
     * 设备的umesh配对状态改变
     *
     * @param device 设备
     * @param states umesh配对状态
     */
    void onMeshPairStateChange(uSDKDevice device, int states);

    /**
     *  更新设备已配对umesh状态列表
     *
     * @param device 设备
     * @param devs  umesh配对设备信息列表
     */
    void onUpdateUMeshPairedDevs(uSDKDevice device, List<uSDKUMeshPairDeviceInfo> devs);

    /**
     * 更新设备待配对umesh状态列表
     *
     * @param device 主设备
     * @param devs 需要配对的umesh子设备列表
     */
     void onUpdateUMeshUnPairDevs(uSDKDevice device, List<uSDKUMeshPairDeviceInfo> devs);
}
