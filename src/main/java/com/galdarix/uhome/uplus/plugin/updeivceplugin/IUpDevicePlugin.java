package com.galdarix.uhome.uplus.plugin.updeivceplugin;

import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.DeviceIdMapResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.ListResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDeviceResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.listener.CurrentFamilyDeviceListChangeListener;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.listener.UpDeviceChangedListener;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.Command;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceAttributeModel;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceInfoModel;

import java.util.List;

/**
 * @Description 对外插件接口
 */

public interface IUpDevicePlugin {

    /**
     * 更新设备列表
     *
     * @param requestAll 是否请求全部
     *                   ture 获取远端所有设备列表 false 获取家下有更新的设备列表
     */
    void updateDeviceList(boolean requestAll, ListResultCallback<DeviceInfoModel> callBack);

    /**
     * 根据familyId，获取能够映射的设备信息-通过deviceId映射
     */
    void getDeviceInfoMap(String familyId, DeviceIdMapResultCallback<DeviceInfoModel> callback);

    /**
     * 根据familyId，返回所有可映设备的设备属性信息 - 通过deviceId映射
     */
    void getDeviceAttributeMap(String familyId, DeviceIdMapResultCallback<DeviceAttributeModel> callBack);

    /**
     * 根据deviceId,返回对应的设备属性信息
     */
    void getDeviceAttributeById(String deviceId, UpDeviceResultCallback<DeviceAttributeModel> callBack);

    /**
     * 通用指令下发
     *
     * @param deviceId 标识应用设备id
     * @param commands  指令域
     * @param subDeviceId  子设备id
     * @param groupName  群组编号
     */
    void executeOperation(String deviceId, List<Command> commands, String subDeviceId, String groupName, UpDeviceResultCallback<String> callback);

    /**
     * 根据familyId，订阅设备属性变化
     */
    void subscribeDeviceChangeByFamilyId(String familyId, UpDeviceChangedListener deviceChangedListener, DeviceIdMapResultCallback<DeviceAttributeModel> resultCallback);

    /**
     * 根据familyId，取消订阅
     */
    void unsubscribeDeviceChangeByFamilyId(String familyId, DeviceIdMapResultCallback<Boolean> resultCallback);

    /**
     * 根据deviceId订阅设备属性变化
     */
    void subscribeDeviceChangeByDeviceId(List<String> deviceIds, UpDeviceChangedListener deviceChangedListener, DeviceIdMapResultCallback<DeviceAttributeModel> resultCallback);

    /**
     * 根据deviceId取消订阅设备属性变化
     */
    void unsubscribeDeviceChangeByDeviceId(List<String> deviceIds, DeviceIdMapResultCallback<Boolean> resultCallback);

    /**
     * 根据deviceId，获取能够映射的设备信息-通过deviceId映射
     */
    void getDeviceInfoById(String deviceId, UpDeviceResultCallback<DeviceInfoModel> callback);

    /**
     * 返回所有可映设备的设备信息
     */
    void getAllDeviceInfos(DeviceIdMapResultCallback<DeviceInfoModel> resultCallback);

    /**
     * 订阅当前选中homeid下的设备列表
     */
    void subscribeCurrentFamilyDeviceListChange(UpDeviceResultCallback resultCallback, CurrentFamilyDeviceListChangeListener currentDeviceListListener);

    /**
     * 唤醒相关指令
     */
    void wakeUp(String deviceId, UpDeviceResultCallback resultCallback);


      /**
       *  检测模组有没有FOTA升级的能力
       */
      void checkBoardFotaInfo(String deviceId, UpDeviceResultCallback resultCallback);

}
