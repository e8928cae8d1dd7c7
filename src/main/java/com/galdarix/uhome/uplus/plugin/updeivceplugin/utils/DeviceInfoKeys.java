/*
 * Defines the string keys a caller uses to ask for device information, grouped into nested
 * interfaces for product, permission, relation and basic data. Each key is "DI-" followed by a
 * table name, a dot and a field name. Fields declared in an interface are implicitly public static
 * final, so every entry here is a compile-time constant that is inlined into the code using it.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.utils;

/**
 * 获取设备信息插件支持的 key
 */
public interface DeviceInfoKeys {

    /**
     * 产品信息，表前缀 Product
     */
    interface Product {
        // Product 表
        String NO_KEEP_ALIVE = "DI-Product.noKeepAlive";
        /**
         * Each value must stay exactly as written, since keys are plain strings. A difference of
         * one character, including letter case, makes it a different key.
         */
        String IS_REBIND = "DI-Product.reBind";
        String IS_SHARE_DEVICE = "DI-Product.sharedDeviceFlag";
        String AGGREGATION_PARENT_ID = "DI-Product.aggregationParentId";
        String IS_SUPPORT_SHARE = "DI-Product.supportShared";
        String ACCESS_TYPE = "DI-Product.accessType";
        String BIND_TYPE = "DI-Product.bindType";
        String PRODUCT_NO = "DI-Product.productNo";
        String MODEL = "DI-Product.model";
        String CATEGORY = "DI-Product.category";
        String CATEGORY_CODE = "DI-Product.categoryCode";
        String BRAND = "DI-Product.brand";
        String BARCODE = "DI-Product.barcode";
        String IMAGE_1 = "DI-Product.image1";
        String IMAGE_2 = "DI-Product.image2";
        String CONFIG_TYPE = "DI-Product.configType";
        String DISPLAYED_IN_HOME_PAGE = "DI-Product.displayedInHomePage";
        String SUPPORT_AGGREGATION_FLAG = "DI-Product.supportAggregationFlag";
        /**
         * Spelled comunicationMode in both the constant name and the key string; use it as
         * written.
         */
        String COMUNICATION_MODE = "DI-Product.comunicationMode";
        String IMAGE_ADDR_1 = "DI-Product.imageAddr1";
        String IMAGE_ADDR_2 = "DI-Product.imageAddr2";
        String CARD_SORT = "DI-Product.cardSort";
        String TWO_GROUPING_NAME = "DI-Product.twoGroupingName";
        String CATEGORY_GROUPING = "DI-Product.categoryGrouping";
        String CARD_STATUS = "DI-Product.cardStatus";
    }

    /**
     * 终端权限信息，表前缀：Permission
     */
    interface Permission {
        /**
         * Permission keys all start with "DI-Permission.", so they form a separate group from the
         * product keys above.
         */
        String CTRL = "DI-Permission.ctrl";
        String EDIT = "DI-Permission.edit";
        String VIEW = "DI-Permission.view";
        String AUTH_TYPE = "DI-Permission.authType";
    }

    /**
     * 终端关系信息，表前缀：Relation
     */
    interface Relation {
        /**
         * Relation keys cover owner, user, family and floor fields, all under the "DI-Relation."
         * prefix.
         */
        String OWNER_ID = "DI-Relation.ownerId";
        String OWNER_PHONE = "DI-Relation.ownerPhone";
        String UC_USER_ID = "DI-Relation.ucUserId";
        String FAMILY_ID = "DI-Relation.familyId";
        String FAMILY_DEVICE_NAME = "DI-Relation.familyDeviceName";
        String DEV_FLOOR_ID = "DI-Relation.devFloorId";
        String DEV_FLOOR_NAME = "DI-Relation.devFloorName";
        String DEV_FLOOR_ORDER_ID = "DI-Relation.devFloorOrderId";
    }

    /**
     * 终端基本信息
     * 数据表前缀：Basic
     */
    interface Basic {
        // 设备基本信息 表
        String DEVICE_ID =  "DI-Basic.deviceId";
        /**
         * Basic keys use the "DI-Basic." prefix, except the four card keys at the end of this
         * interface, whose strings start with "DI-Product.".
         */
        String DISPLAY_NAME = "DI-Basic.displayName";
        String DEVICE_NET_TYPE = "DI-Basic.deviceNetType";
        String ONLINE = "DI-Basic.online";
        String TYPE_ID = "DI-Basic.typeId";
        String TYPE_CODE = "DI-Basic.typeCode";
        String TYPE_NAME = "DI-Basic.typeName";
        String ROOM_ID = "DI-Basic.roomId";
        String ROOM = "DI-Basic.room";
        String PARENT_ID = "DI-Basic.parentId";
        String SUB_DEV_IDS = "DI-Basic.subDevIds";
        String DEVICE_AGGREGATE_TYPE = "DI-Basic.deviceAggregateType";
        String DEVICE_GROUP_ID = "DI-Basic.deviceGroupId";
        String DEVICE_GROUP_TYPE = "DI-Basic.deviceGroupType";
        String DEVICE_ROLE_TYPE = "DI-Basic.deviceRoleType";
        String DEVICE_ROLE = "DI-Basic.deviceRole";
        String BIND_TIME = "DI-Basic.bindTime";
        String ATTACHMENT_SORT_CODE = "DI-Basic.attachmentSortCode";
        /**
         * A key's value is its string, not the interface that holds it, so this key reads the same
         * as one declared under Product.
         */
        String LARGE_CARD_SORT = "DI-Product.largeCardSort";
        String SMALL_CARD_SORT = "DI-Product.smallCardSort";
        String CARD_PAGE_IMG = "DI-Product.cardPageImg";
        String CARD_PAGE_ICON = "DI-Product.cardPageIcon";
    }

}
