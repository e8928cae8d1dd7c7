/*
 * Defines the string keys under which DeviceInfoImpl stores device attributes in its single
 * attribute map, grouped into the nested Basic, Product, Relation and Permission interfaces. Each
 * value is "DI-", the group name, a dot and a field name, so equal field names in different groups
 * still give distinct keys, and in the sorted map each group's entries sit together. DeviceInfo
 * extends this interface, so implementers can write Basic.DEVICE_ID without qualification. A key
 * string is the only link between the code that stores a value and the getter that reads it, and
 * that getter also decides which value type is accepted.
 */
package com.galdarix.uhome.uplus.foundation.device;

/**
 *  设备信息属性map使用的Key。
 *
 *  key命名前缀“DI-”，按分组命名。
 */
public interface DeviceInfoKeys {

    // Basic
    interface Basic {

        /** 绑定时间 */
        String BIND_TIME = "DI-Basic.bindTime";

        /** 设备组ID */
        String DEVICE_GROUP_ID = "DI-Basic.deviceGroupId";

        /** 设备组类型 */
        String DEVICE_GROUP_TYPE = "DI-Basic.deviceGroupType";

        /** 设备ID */
        String DEVICE_ID = "DI-Basic.deviceId";

        /** 设备名称 */
        String DISPLAY_NAME = "DI-Basic.displayName";

        /** 网络类型 */
        String DEVICE_NET_TYPE = "DI-Basic.deviceNetType";

        /** 设备是否在线 */
        String ONLINE = "DI-Basic.online";

        /** 房间 */
        String ROOM = "DI-Basic.room";

        /** 房间ID */
        String ROOM_ID = "DI-Basic.roomId";

        /** 设备类型ID */
        String TYPE_ID = "DI-Basic.typeId";

        /** 设备类型编码 */
        String TYPE_CODE = "DI-Basic.typeCode";

        /** 设备类型名称 */
        String TYPE_NAME = "DI-Basic.typeName";

        /** 子设备 */
        String SUB_DEV_IDS = "DI-Basic.subDevIds";

        /** 父ID */
        String PARENT_ID = "DI-Basic.parentId";

        /** 设备角色 */
        String DEVICE_ROLE = "DI-Basic.deviceRole";

        /** 设备角色类型 */
        String DEVICE_ROLE_TYPE = "DI-Basic.deviceRoleType";
    }


    // Product
    interface Product {

        /** 品牌 */
        String BRAND = "DI-Product.brand";

        /** 型号 */
        String MODEL = "DI-Product.model";

        /**
         * Key for the product number; prodNo reads it with getText, so only a String value comes
         * back and any other type reads as null.
         */
        String PRODUCT_NO = "DI-Product.productNo";

        /** 条码 */
        String BARCODE = "DI-Product.barcode";

        /** 品类名称 */
        String CATEGORY = "DI-Product.category";

        /** 品类编码 */
        String CATEGORY_CODE = "DI-Product.categoryCode";

        /** 图片 */
        String IMAGE_1 = "DI-Product.image1";

        /** 图片 */
        String IMAGE_2 = "DI-Product.image2";

        /** 绑定类型 */
        String BIND_TYPE = "DI-Product.bindType";

        /**
         * Key for the category grouping, read as text by categoryGrouping; a missing or non-String
         * value yields null.
         */
        String CATEGORY_GROUPING = "DI-Product.categoryGrouping";

        /** 入网方式 */
        String ACCESS_TYPE = "DI-Product.accessType";

        /** 通信方式 */
        String COMUNICATION_MODE = "DI-Product.comunicationMode";

        /** 设备小图标URL */
        String APP_TYPE_ICON = "DI-Product.apptypeIcon";

        /** 双品类名称 */
        String TWO_GROUPING_NAME = "DI-Product.twoGroupingName";

        /**
         * Key for the configuration type, read as text by configType, which returns null when the
         * entry is absent or not a String.
         */
        String CONFIG_TYPE = "DI-Product.configType";

        /** 不保持长连接 */
        String NO_KEEP_ALIVE = "DI-Product.noKeepAlive";

        /** app卡片主页面图片 */
        String CARD_PAGE_IMG = "DI-Product.cardPageImg";

        /** app卡片主页面图标 */
        String CARD_PAGE_ICON = "DI-Product.cardPageIcon";

        /**
         * Key for the card order number; getCardSort reads it with getInt, which accepts Integer
         * or Double (truncated) and gives 0 for anything else, including a numeric String.
         */
        String CARD_SORT = "DI-Product.cardSort";

        /**
         * Key for the small-card order number, in the same DI-Product group as the other card
         * keys.
         */
        String SMALL_CARD_SORT = "DI-Product.smallCardSort";

        /**
         * Key for the large-card order number, in the same DI-Product group as the other card
         * keys.
         */
        String LARGE_CARD_SORT = "DI-Product.largeCardSort";

        /**
         * Key for the card status code; getCardStatus reads it through getInt, so 2.0 stored as a
         * Double reads as 2 and an absent entry as 0.
         */
        String CARD_STATUS = "DI-Product.cardStatus";

        /** 设备聚合的父设备ID */
        String AGGREGATION_PARENT_ID = "DI-Product.aggregationParentId";

        /**
         * Key for the device aggregation type, read as text by getDeviceAggregateType.
         */
        String DEVICE_AGGREGATE_TYPE = "DI-Product.deviceAggregateType";

        /** 支持设备共享*/
        String DEVICE_SUPPORT_SHARED = "DI-Product.supportShared";

        /** 共享设备标识*/
        String DEVICE_SHARE_FLAG = "DI-Product.sharedDeviceFlag";

        /** 挂载排序字符*/
        String DEVICE_ATTACHMENT_SORT_CODE = "DI-Product.attachmentSortCode";

        /** 重新绑定*/
        String DEVICE_REBIND = "DI-Product.reBind";

        /** 是否在首页显示*/
        String DISPLAYED_IN_HOME_PAGE = "DI-Product.displayedInHomePage";

        /**
         * 设备标签
         */
        String DEVICE_LABEL = "DI-Product.deviceLabel";

        /**
         * 产品系列
         */
        String SERIES_TYPE = "DI-Product.seriesType";

        /**
         * 是否支持聚合
         */
        String AGGREGATION_SUPPORT_FLAG = "DI-Product.supportAggregationFlag";

        /**
         * 开关机按键分离
         */
        String SWITCH_KEY_SPLIT = "DI-Product.switchKeySplit";
    }

    // Relation
    interface Relation {

        /** 主人ID */
        String OWNER_ID = "DI-Relation.ownerId";

        /** 主人电话 */
        String OWNER_PHONE = "DI-Relation.ownerPhone";

        /** 主人uc号 */
        String OWNER_UC_USERID = "DI-Relation.ownerUcUserId";

        /** 家庭ID */
        String FAMILY_ID = "DI-Relation.familyId";

        /** 设备在家庭中的名称 */
        String FAMILY_DEVICE_NAME = "DI-Relation.familyDeviceName";

        /** 楼层ID */
        String DEV_FLOOR_ID = "DI-Relation.devFloorId";

        /** 楼层次序ID */
        String DEV_FLOOR_ORDER_ID = "DI-Relation.devFloorOrderId";

        /** 楼层名称 */
        String DEV_FLOOR_NAME = "DI-Relation.devFloorName";
    }

    // Permission
    interface Permission {

        /** 是否可控 */
        String CTRL = "DI-Permission.ctrl";

        /** 是否可编辑 */
        String EDIT = "DI-Permission.edit";

        /** 是否可查看 */
        String VIEW = "DI-Permission.view";

        /** 权限类型。*/
        String AUTH_TYPE = "DI-Permission.authType";
    }
}
