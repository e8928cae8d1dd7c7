package com.galdarix.uhome.uplus.foundation.family;

/**
 * 功能描述：家庭成员类
 */

public interface FamilyMember extends Comparable<FamilyMember> {

    /**
     * Same value getMemberType uses for an ordinary member; 1 marks an administrator. The setter
     * in the implementation accepts any int without checking.
     */
    int MEMBER_TYPE_DEFAULT = 2;

    /**
     * 获取家庭id
     *
     * @return
     */
    String getFamilyId();

    /**
     * 获取加入家庭的时间
     *
     * @return String joinTime //返回time结构，注意这种
     */
    String getJoinTime();
    // 时间格式：yyyy-M-d H:mm:ss

    /**
     * 获取成员的信息
     *
     * @return MemberInfo
     */
    MemberInfo getMemberInfo();

    /**
     * 获取家庭成员名字
     *
     * @return MemberName
     */
    String getMemberName();

    /**
     * 获取成员共享的设备数量
     *
     * @return int
     */
    int getSharedDeviceCount();

    /**
     * 获取成员角色
     *
     * @return String
     */
    String getMemberRole();


    /**
     * 1.管理员 2.普通成员
     *
     * @return int
     */
    int getMemberType();

}
