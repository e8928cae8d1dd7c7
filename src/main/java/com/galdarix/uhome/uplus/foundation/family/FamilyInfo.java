package com.galdarix.uhome.uplus.foundation.family;

import java.util.List;

/**
 * 功能描述：家庭信息类
 */
public interface FamilyInfo {
    /**
     * 获取家庭的创建时间
     *
     * @return 创建时间
     */
    String getCreateTime();

    /**
     * 获取家庭的id
     *
     * @return 家庭id
     */
    String getFamilyId();

    /**
     * 获取家庭的名字
     *
     * @return 家庭名字
     */
    String getFamilyName();

    /**
     * 获取家庭的图片角标
     *
     * @return familyPosition
     */
    String getFamilyPosition();

    /**
     * 获取所在地
     *
     * @return
     */
    FamilyLocation getFamilyLocation();

    /**
     * 获取家庭成员
     *
     * @return 家庭成员（包括管理员）
     */
    List<FamilyMember> getMemberList();

    /**
     * 获取第一个成员
     *
     * @return 家庭成员
     */
    FamilyMember getFirstMember();

    /**
     * 获取家庭所有者
     *
     * @return
     */
    MemberInfo getOwner();

    /**
     * 位置权限发生改变 默认
     * true切换家庭重新更新定位权限
     *
     * @return
     */
    boolean isLocationChangeFlag();

    /**
     * 是否是默认家庭
     *
     * @return
     */
    boolean isDefaultFamily();

    /**
     * 获取AppId
     *
     * @return AppId
     */
    String getAppId();

    /**
     * 获取默认家标志
     *
     * @return 默认家标志
     */
    Boolean getDefaultFamily();

    /**
     * 获取楼层列表
     *
     * @return 楼层列表
     */
    List<FloorInfo> getFloorList();

    /**
     * 获取当前家庭邀请码 由服务器端控制
     *
     * @return InviteCode
     */
    String getInviteCode();

    /**
     * 获取home owner id
     *
     * @return ownerId
     */
    String getOwnerId();

    /**
     * 家庭下设备数
     *
     * @return
     */
    String getFamilyDeviceCount();
}
