package com.galdarix.uhome.uplus.foundation.entity;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.uplus.foundation.device.DeviceList;
import com.galdarix.uhome.uplus.foundation.family.FamilyInfo;
import com.galdarix.uhome.uplus.foundation.family.FamilyMember;
import com.galdarix.uhome.uplus.foundation.family.MemberInfo;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.foundation.operator.args.DeviceCardAggregationArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.DeviceCardStatusArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.FamilyInfoArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.FloorArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.RoomArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.VirtualMemberArgs;

import java.util.List;
import java.util.Map;

/**
 * 家庭相关的领域接口
 *
 */
public interface Family {

    /**
     * 获取家庭ID
     */
    String familyId();

    /**
     * 获取家庭信息
     */
    FamilyInfo getInfo();

    /**
     * 获取是否为默认家庭
     */
    boolean isDefaultFamily();

    /**
     * 设置家庭为默认家庭
     */
    void setDefaultFamily(boolean isDefault);

    /**
     * 获取成员类型
     */
    int getCurrentMemberType();


    /**
     * 获取成员加入家庭的时间
     */
    String getCurrentMemberJoinTime();

    /**
     * 获取家庭成员列表
     */
    List<FamilyMember> getMemberList();

    /**
     * 获取家庭群设备map
     */
    Map<String, Device> getSharedDeviceMap();


    /**
     * 获取家庭群设备
     */
    void getGroupDeviceList(UpBaseCallback<List<Device>> callback);

    /**
     * 获取家庭的传统设备列表
     */
    List<Device> getDeviceList();

    /**
     * 获取家庭拥有者信息
     */
    MemberInfo getOwnerInfo();

    /**
     * 刷新房间列表
     *
     * @param refreshDevice [是否同时刷新设备列表]
     * @param floor         [楼层ID]
     * @param callback      - 回调函数
     */
    void refreshRoomList(boolean refreshDevice, String floor, UpBaseCallback<List<Room>> callback);

    /**
     * 创建楼层
     *
     * @param floorArgs 楼层参数
     * @param callback  - 回调函数
     */
    void createFloor(FloorArgs floorArgs, UpBaseCallback<String> callback);

    /**
     * 编辑楼层
     *
     * @param floorArgs 楼层参数
     * @param callback  - 回调函数
     */
    void editFloor(FloorArgs floorArgs, UpBaseCallback<String> callback);

    /**
     * 删除楼层
     *
     * @param floorId  - 楼层id
     * @param callback - 回调函数
     */
    void deleteFloor(String floorId, UpBaseCallback<String> callback);

    /**
     * 创建房间
     *
     * @param roomArgs 包含楼层和房间名称
     * @param callback - 回调函数
     */
    void createRoom(RoomArgs roomArgs, UpBaseCallback<String> callback);

    /**
     * 在楼层创建房间
     *
     * @param roomName 房间名称
     * @param floorId  楼层id
     */
    void createRoomInFloor(String roomName, String floorId, String roomType,UpBaseCallback<Room> callback);

    /**
     * 删除房间
     *
     * @param room     - 房间对象
     * @param callback - 回调函数
     */
    void deleteRoom(Room room, UpBaseCallback<String> callback);


    /**
     * 编辑房间名称
     *
     * @param room     - 房间对象
     * @param roomName - 房间名称
     * @param callback - 回调函数
     */
    void editRoomName(Room room, String roomName, UpBaseCallback<String> callback);

    /**
     * 设置房间保存
     *
     * @param roomIDArr - 房间id数组
     * @param floorId   - 楼层id
     * @param callback  - 回调函数
     */
    void saveRoomsOrder(String[] roomIDArr, String floorId, UpBaseCallback<String> callback);

    /**
     * 将设备移动到指定房间
     *
     * @param roomId   - 房间
     * @param devices  - 设备信息
     * @param callback - 回调函数
     */
    void moveDevicesToRoom(Room roomId, List<Device> devices, UpBaseCallback<DeviceList> callback);

    /**
     * move一些设备去另外一个家庭
     *
     * @param otherFamily - 目标家庭
     * @param devices     - 设备信息
     * @param callback    - 回调函数
     */
    void moveDevicesToFamily(Family otherFamily, List<Device> devices, UpBaseCallback<DeviceList> callback);

    /**
     * 添加设备到指定楼层/房间
     *
     * @param otherFamily - 家庭信息
     * @param floorId     -- 楼层id
     * @param roomId      - 房间id
     * @param devices     - 设备信息
     * @param callback    - 回调函数
     */
    void moveDevicesToFamilyOrRoom(Family otherFamily, String floorId, String roomId, List<Device> devices, UpBaseCallback<DeviceList> callback);

    /**
     * 请求家庭信息
     *
     * @param callback - 回调函数
     */
    void requestFamilyInfo(UpBaseCallback<Family> callback);

    /**
     * 编辑家庭信息
     *
     * @param familyInfoArgs - 家庭信息参数
     * @param callback       - 回调函数
     */
    void editFamilyInfo(FamilyInfoArgs familyInfoArgs, UpBaseCallback<String> callback);


    /**
     * 查询第一个加入的家庭成员
     *
     * @param callback - 回调函数
     */
    void queryFirstJoinMember(UpBaseCallback<FamilyMember> callback);

    /**
     * 刷新家庭信息
     */
    void refreshFamilyInfo(UpBaseCallback<String> callback);

    /**
     * 解绑设备
     */
    void unbindDevices(List<Device> devices, UpBaseCallback<DeviceList> callback);

    /**
     * 移除设备
     */
    void removeDevices(List<Device> devices, UpBaseCallback<DeviceList> callback);

    /**
     * 修改家庭成员权限
     */
    void modifyFamilyMemberType(String memberId, int memberType, UpBaseCallback<String> callback);

    /**
     * 添加虚拟成员
     */
    void addVirtualMember(String memberId, String memberName, UpBaseCallback<String> callback);

    /**
     * 修改虚拟成员
     */
    void modifyVirtualMember(VirtualMemberArgs virtualMemberArgs, UpBaseCallback<String> callback);

    /**
     * 管理员权限退出家庭
     */
    void exitFamilyAsAdmin(String newAdminId, UpBaseCallback<String> callback);

    /**
     * 管理员权限删除家庭
     */
    void deleteFamilyAsAdmin(UpBaseCallback<String> callback);

    /**
     * 修改虚拟成员权限
     */
    void modifyVirtualMemberRole(String memberId, String roleId, UpBaseCallback<String> callback);

    /**
     * 转让家庭管理员
     */
    void changeFamilyAdmin(String memberId, UpBaseCallback<String> callback);

    /**
     * 非管理员权限退出家庭
     */
    void exitFamilyAsMember(UpBaseCallback<String> callback);

    /**
     * 保存房间顺序
     */
    void saveRoomsOrderNew(Map<String, List<String>> params, UpBaseCallback<String> callback);


    /**
     * 管理员邀请成员
     */
    void adminInviteMember(String inviterAvatar, String inviterName, int inviteGender, String invitationId, UpBaseCallback<FamilyInfo> callback);

    /**
     * 管理员删除家庭成员
     */
    void adminDeleteMember(FamilyMember familyMember, UpBaseCallback<String> callback);

    /**
     * 设置聚合设备的首页隐藏
     */
    void setAggDeviceHomePageHidden(String hiddenEnable, String[] deviceAggIds, String[] deviceIds, UpBaseCallback<String> callback);

    /**
     * 修改家庭成员的角色
     *
     * @param memberId 成员ID
     * @param role     成员角色
     * @param callback 结果回调
     */
    void modifyMemberRole(String memberId, String role, UpBaseCallback<String> callback);

    /**
     * 修改聚合卡状态
     */
    void operateDeviceCardStatus(DeviceCardStatusArgs args, UpBaseCallback<String> callback);

    /**
     * 修改聚合卡中的设备
     */
    void operateDeviceCardAggregation(DeviceCardAggregationArgs args, UpBaseCallback<String> callback);
}
