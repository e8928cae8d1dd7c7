package com.galdarix.uhome.uplus.foundation.entity;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.uplus.foundation.device.DeviceFilter;
import com.galdarix.uhome.uplus.foundation.operator.args.AggregationSwitchArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.CreateFamilyArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.UserAddrArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.UserInfoArgs;
import com.galdarix.uhome.uplus.foundation.source.CancelDeviceSharingResult;
import com.galdarix.uhome.uplus.foundation.user.UserAddr;
import com.galdarix.uhome.uplus.foundation.user.UserInfo;
import com.galdarix.uhome.uplus.foundation.user.UserLoginLog;
import com.galdarix.uhome.uplus.foundation.user.UserTerm;
import com.galdarix.uhome.uplus.foundation.user.WorkOrder;

import java.io.File;
import java.util.List;

/**
 * 终端用户相关的领域接口
 *
 */
public interface User {

    /**
     * 获取uHome用户ID
     *
     */
    String uHomeUserId();

    /**
     * 获取用户ID
     *
     */
    String userId();

    /**
     * 获取用户信息
     */
    UserInfo getInfo();

    /**
     * 设置当前操作的家庭
     *
     * @param family - 家庭
     */
    void setCurrentFamily(Family family);

    /**
     * 获取当前操作的家庭
     */
    Family getCurrentFamily();

    /**
     * 刷新用户信息
     *
     * @param callback - 回调函数
     */
    void refreshUserInfo(UpBaseCallback<UserInfo> callback);

    /**
     * 修改用户信息
     *
     * @param userInfoArgs - 用户信息参数
     * @param callback     - 回调函数
     */
    void modifyUserInfo(UserInfoArgs userInfoArgs, UpBaseCallback<String> callback);

    /**
     * 修改用户密码
     *
     * @param oldPassword - 旧密码
     * @param newPassword - 新密码
     * @param callback    - 回调函数
     */
    void changePassword(String oldPassword, String newPassword, UpBaseCallback<String> callback);

    /**
     * 获取用户所在的家庭列表
     */
    List<Family> getFamilyList();

    /**
     * 刷新家庭列表
     *
     * @param callback - 回调函数
     */
    void refreshFamilyList(UpBaseCallback<List<Family>> callback);

    /**
     * 根据id获取家庭
     *
     * @param familyId - 家庭id
     */
    Family getFamilyById(String familyId);

    /**
     * 获取设备列表
     */
    List<Device> getDeviceList(DeviceFilter deviceFilter);

    /**
     * 获取特定设备
     *
     * @param deviceId - 设备id
     */
    Device getDeviceById(String deviceId);

    /**
     * 刷新用户设备
     *
     * @param callback - 回调函数
     */
    void refreshDeviceList(UpBaseCallback<List<Device>> callback);

    /**
     * 更新头像
     *
     * @param file     - 文件
     * @param callback - 回调函数
     */
    void updateAvatar(File file, UpBaseCallback<String> callback);

    /**
     * 创建家庭
     */
    void createFamily(CreateFamilyArgs createFamilyArgs, UpBaseCallback<String> callback);

    /**
     * 刷新终端列表
     */
    void refreshTerminalList(UpBaseCallback<List<UserTerm>> callback);

    /**
     * 查询登录日志
     *
     * @param pageNum  - 页码
     * @param pageSize - 分页大小
     * @param callback - 回调函数
     */
    void queryLoginLogs(int pageNum, int pageSize, UpBaseCallback<List<UserLoginLog>> callback);

    /**
     * 编辑地址
     *
     * @param userAddrArgs - 用户地址参数信息
     * @param callback     - 回调函数
     */
     void editAddress(UserAddrArgs userAddrArgs, UpBaseCallback<String> callback);

    /**
     * 添加地址
     *
     * @param userAddrArgs - 用户地址参数信息
     * @param callback     - 回调函数
     */
     void createAddress(UserAddrArgs userAddrArgs, UpBaseCallback<String> callback);

    /**
     * 删除地址
     *
     * @param addressId - 地址id
     * @param callback  - 回调函数
     */
     void deleteAddress(String addressId, UpBaseCallback<String> callback);

    /**
     * 刷新地址列表
     *
     * @param callback - 回调函数
     */
     void refreshAddressList(UpBaseCallback<List<UserAddr>> callback);


    /**
     * 通过设备扫描二维码，得到对应的工单信息
     */
    void qrWorkOrderInfo(String qrCode, UpBaseCallback<List<WorkOrder>> callback);

    /**
     * 扫码登录
     */
    void qrLogin(String qrCode, UpBaseCallback<String> callback);

    /**
     * 操作聚合开关，收藏或者取消收藏
     */
    void operateAggregationSwitch(AggregationSwitchArgs args, UpBaseCallback<String> callback);

    /**
     * 取消扫码登录/授权
     */
    void cancelQrLogin(String qrCode, UpBaseCallback<String> callback);

    /**
     * 确认扫码登陆/授权
     */
    void confirmQrLogin(String qrCode, UpBaseCallback<String> callback);

    /**
     * 确认扫码
     */
    void confirmQrScan(String qrCode, UpBaseCallback<String> callback);

    /**
     * 同意设备分享关系
     * @param deviceShareRelationIds 设备分享关系Id
     */
    void confirmDeviceSharingRelation(String deviceShareRelationIds, UpBaseCallback<String> callback);

    /**
     * 取消设备分享关系
     * @param deviceShareRelationIds 设备分享关系Id列表
     */
    void cancelDeviceSharingRelation(List<String> deviceShareRelationIds, UpBaseCallback<CancelDeviceSharingResult> callback);

    /**
     * 回复家庭邀请
     */
    void replyToFamilyInvitation(String familyId, String inviterId, String invitationId, boolean accept, UpBaseCallback<String> callback);

    /**
     * 回复加入家庭邀请
     */
    void replyJoinFamily(String userId, boolean accept, UpBaseCallback<String> callback);

}
