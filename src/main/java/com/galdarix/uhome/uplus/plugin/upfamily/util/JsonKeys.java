/*
 * Defines the JSON field names that the family plugin reads and writes, grouped into nested
 * interfaces by topic: member, device, room, family card lists and aggregation, family info and
 * location, and floor. Each constant is implicitly public, static and final, so callers use it as
 * JsonKeys.RoomKeys.ROOM_ID and the compiler inlines the string. The Java name and the string
 * value are separate things, and only the value has to match the JSON.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.util;

public interface JsonKeys {
    /**
     * Keys for a member's fields in a family, such as the member's name, role, id and avatar, and
     * the user's own id.
     */
    interface UserExtraKeys {

        /**
         * The constant's name and its string differ. Lookups match the string exactly as written
         * here, so it must not be changed to match the name.
         */
        String IS_CREATOR = "isCreater";
        String BIRTHDAY = "birthday";
        String VIRTUAL_USER_CLIENT_ID = "virtualUCId";
        String USER_ID = "userId";
        String MEMBER_NAME = "memberName";
        String MEMBER_ROLE = "memberRole";
        String MEMBER_ID = "memberId";
        String AVATAR_URL = "avatarUrl";
        String USER_FAMILY_NAME = "userFamilyName";

    }

    interface DeviceKeys {

        String DEVICE_ID = "deviceId";
        /**
         * Maps to the generic field "type" rather than to a device-prefixed name.
         */
        String DEVICE_TYPE = "type";
        String DEVICE_NAME = "deviceName";
        String DEVICE_CHECK_LEVEL = "checkLevel";
        String DEVICE_IDS = "deviceIds";
        String DEVICE_SHARE_UUID = "shareUuid";
        String DEVICE_SHARE_UUIDS = "shareUuids";
    }

    interface RoomKeys {

        String ROOM_NAME = "roomName";
        String ROOM_CLASS = "roomClass";
        String ROOM_ID = "roomId";
        /**
         * Holds the same string as FamilyKeys.SORT_LIST, so both constants name one and the same
         * JSON field.
         */
        String ROOM_SORT = "sortList";
        String NEW_ROOM_NAME = "newRoomName";
        String NEW_ROOM_ID = "newRoomId";

        String ROOM_IMAGE = "roomPicture";
        String ROOM_LOGO = "roomLogo";
        String ROOM_LABEL = "roomLabel";
        String ROOM_NAMES = "roomNames";


    }

    interface FamilyKeys {
        /**
         * 卡片聚合
         */
        String AGG_HOME_PAGE_DISPLAYED = "devicesDisplayed";
        /**
         * 卡片聚合
         */
        String AGG_HOME_PAGE_HIDDEN = "devicesHidden";
        String BIG_CARD_LIST = "bigCardList";
        String MIDDLE_CARD_LIST = "middleCardList";
        String SMALL_CARD_LIST = "smallCardList";

        String FAMILY_ID = "familyId";
        String NEW_FAMILY_ID = "newFamilyId";
        /**
         * 聚合从云端返回的卡片类型是String
         */
        String AGG_CARD_LIST = "aggCard";
        /**
         * agg聚合类型
         */
        String AGG_TYPE = "aggType";
        /**
         * 聚合返回的设备排序
         */
        String SORT_LIST = "sortList";
        /**
         * 云端返回的设备排序
         */
        String CARD_ORDER_LIST = "cardOrderList";
    }

    /**
     * SOURCE names a field of its own. The other constants are the names of the aggregation
     * groups.
     */
    interface FamilyAggKeys {
        String SOURCE = "source";
        String FAMILY_AGG = "familyAgg";
        String CAMERA_AGG = "cameraAgg";
        String CURTAIN_AGG = "curtainAgg";
        String ENV_AGG = "envAgg";
        String LIGHT_AGG = "lightAgg";
        String NONNET_AGG = "nonnetAgg";
        String OFFLINE_AGG = "offlineAgg";
    }

    interface FamilyInfoKeys {
        String POSITION = "familyPosition";
        String NAME = "familyName";
        String LOCATION = "familyLocation";
    }

    /**
     * These are plain keys for a coordinate pair and a city code. Nothing here ties them to
     * FamilyInfoKeys.LOCATION.
     */
    interface FamilyLocationKeys {
        String LONGITUDE = "longitude";
        String LATITUDE = "latitude";
        String CITY_CODE = "cityCode";
    }

    interface FloorInfoKeys {
        String FLOOR_ID = "floorId";
        String FLOOR_ORDER_ID = "floorOrderId";
        String FLOOR_NAME = "floorName";
        String FLOOR_LABEL = "floorLabel";
        String FLOOR_LOGO = "floorLogo";
        String FLOOR_PICTURE = "floorPicture";

    }
}
