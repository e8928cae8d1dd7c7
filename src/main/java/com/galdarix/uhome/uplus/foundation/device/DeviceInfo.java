package com.galdarix.uhome.uplus.foundation.device;

import java.util.List;
import java.util.Map;

/**
 *  设备信息
 */
public interface DeviceInfo extends DeviceInfoKeys {

    /** 设备ID */
    String deviceId();

    /** 设备名称 */
    String deviceName();

    /** 设备是否在线 */
    boolean online();

    /** 设备类型ID */
    String typeId();

    /** 设备类型编码 */
    String typeCode();

    /** 设备类型名称 */
    String typeName();

    /** 房间名称，等效于roomName */
    String room();

    /** 房间名称 */
    String roomName();

    /** 房间ID */
    String roomId();

    /** 绑定时间 */
    String bindTime();

    /** 网络类型 */
    String deviceNetType();

    /** 设备组ID */
    String deviceGroupId();

    /** 设备组类型 */
    String deviceGroupType();

    /** 品牌名称 */
    String brand();

    /** 设备型号 */
    String model();

    /** 产品number */
    String prodNo();

    /** 条码编码 */
    String barcode();

    /** 品类名称 */
    String category();

    /** 图片 */
    String image1();

    /** 图片 */
    String image2();

    /** 绑定类型 */
    String bindType();

    /**
     * Category grouping. The implementation reads it as text from the Product.CATEGORY_GROUPING
     * key in the attribute map, and it is null when that key is missing or holds a non-String
     * value.
     */
    String categoryGrouping();

    /** 入网方式 */
    String accessType();

    /** 通信方式 */
    String comunicationMode();

    /** app小图标URL */
    String appTypeIcon();

    /** 主人ID */
    String ownerId();

    /** 主人电话 */
    String ownerPhone();

    /** 主人uc号 */
    String ucUserId();

    /** 家庭ID */
    String familyId();

    /** 设备在家庭中的名称 */
    String familyDeviceName();

    /** 授权类型 */
    String authType();

    /** 配网类型 */
    String configType();

    /** 身份是否可控 */
    boolean canCtrl();

    /** 身份是否可编辑 */
    boolean canEdit();

    /** 身份是否可查看 */
    boolean canView();

    /** 子设备ID列表 */
    String[] subDevIds();

    /** 父设备ID */
    String parentId();

    /** 设备角色 */
    String deviceRole();

    /** 设备角色类型 */
    String deviceRoleType();

    /** 设备品类编码 */
    String categoryCode();

    /** 楼层ID */
    String deviceFloorId();

    /** 楼层次序ID */
    String deviceFloorOrderId();

    /** 楼层名称 */
    String deviceFloorName();

    /** 不保持长连接 */
    int noKeepAlive();

    /** 双品类名称 */
    String twoGroupingName();

    /** app卡片主页面图片
     */
    String getCardPageImg();

    /** app卡片主页面小图标
     */
    String getCardPageIcon();

    /** 大卡片次序号 */
    int getLargeCardSort();

    /** 小卡片次序号 */
    int getSmallCardSort();

    /** card的顺序号 */
    int getCardSort();

    /** card的状态码 */
    int getCardStatus();

    /** 设备聚合的父设备id */
    String getAggregationParentId();

    /* 是否支持聚合 */
    int getSupportAggregationFlag();

    /** 设备聚合类型 */
    String getDeviceAggregateType();

    /** 共享设备的卡片信息列表 */
    List<DeviceCardInfo> getShareDeviceCardInfoList();

    /**  是否是共享设备 */
    boolean getSharedDeviceFlag();

    /**
     * 是否支持共享设备
     */
    boolean supportShared();

    /** 挂载排序字符 */
    int getAttachmentSortCode();

    /** 设备是否需要重新绑定/服务维护  false 需要重新绑定  仅判断true/false即可 */
    boolean isReBind();

    /** 是否在首页显示 */
    int getDisplayedInHomePage();

    /**
     * 设备聚合-->设备标签
     */
    List<String> getDeviceLabel();

    /**
     * 获取产品系列
     */
    String getSeriesType();

    /**
     * 开关机按键状态分离
     */
    boolean isSwitchKeySplit();

    /** 属性map的副本 */
    Map<String, Object> cloneInfoMap();
}
