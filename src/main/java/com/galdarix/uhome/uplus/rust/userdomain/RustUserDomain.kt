/*
 * Forwards user-domain requests (tokens, user profile, families, floors, rooms, members,
 * addresses, devices, card layout and observers) to one native library through RustChannel. Each
 * public method builds a map of string keys to string values, and one of three private helpers
 * adds the "action" entry and sends it: getRustBuffer waits and parses the reply into a
 * UserDomainResult, useRustChannel sends and drops the reply, and userRustChannelAsync hands the
 * parsed reply to a callback posted to the main looper. Booleans and numbers are sent as their
 * toString text, lists as Gson JSON, and null optional arguments are left out of the map. Each
 * returned native buffer is passed to RustChannel.releaseBuffer after use, and request failures
 * are logged and turned into result codes, except in init, where an exception from the request
 * call reaches the caller.
 */
package com.galdarix.uhome.uplus.rust.userdomain

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.galdarix.uhome.uplus.rust.channels.RustChannel
import com.galdarix.uhome.uplus.rust.userdomain.args.AggCardItemArgs
import com.galdarix.uhome.uplus.rust.userdomain.args.FamilyAggItemArgs
import com.galdarix.uhome.uplus.rust.userdomain.args.RoomArgs
import com.galdarix.uhome.uplus.rust.userdomain.args.RoomOrderArgs
import com.galdarix.uhome.uplus.rust.userdomain.model.AddressInfo
import com.galdarix.uhome.uplus.rust.userdomain.model.AuthData
import com.galdarix.uhome.uplus.rust.userdomain.model.Device
import com.galdarix.uhome.uplus.rust.userdomain.model.Family
import com.galdarix.uhome.uplus.rust.userdomain.model.FamilyInfo
import com.galdarix.uhome.uplus.rust.userdomain.model.FamilyMemberInfo
import com.galdarix.uhome.uplus.rust.userdomain.model.Platform
import com.galdarix.uhome.uplus.rust.userdomain.model.Room
import com.galdarix.uhome.uplus.rust.userdomain.model.UserInfo
import com.galdarix.uhome.uplus.rust.userdomain.model.transformString
import java.nio.ByteBuffer

/**
 * Holds nothing but constants, so calls share no state on this side; whatever state links one call
 * to another lives behind RustChannel.
 */
object RustUserDomain {
    /**
     * Every request goes to this single library name; the "action" entry in the map then picks the
     * operation.
     */
    private const val LIB_NAME = "lib_userdomain"
    /**
     * Each action string below is sent as-is as the value of the "action" key, so the text must
     * match what the native side expects: renaming a constant is harmless, editing its string is
     * not.
     */
    private const val INIT_ACTION = "init"
    private const val UPDATE_OAUTH_DATA_ACTION = "update_oauth_data"
    private const val CANCEL_LOGIN_ACTION = "cancel_login"
    private const val IS_REFRESH_COMPLETED_ACTION = "is_refresh_completed"
    private const val IS_REFRESH_DEVICE_LIST_COMPLETED_ACTION = "is_refresh_device_list_completed"
    private const val IS_REFRESH_FAMILY_LIST_COMPLETED_ACTION = "is_refresh_family_list_completed"
    private const val IS_REFRESH_USER_COMPLETED_ACTION = "is_refresh_user_completed"
    private const val GET_STATE_ACTION = "get_state"
    private const val GET_HTTP_REQUEST_RETRY_DELAY_ACTION = "get_http_request_retry_delay"
    private const val SET_USER_DOMAIN_PLATFORM_ACTION = "set_user_domain_platform"
    private const val GET_USER_DOMAIN_PLATFORM_ACTION = "get_user_domain_platform"
    private const val SET_REFRESH_FAMILY_LIST_ENABLE_ACTION = "set_refresh_family_list_enable"
    private const val IS_REFRESH_FAMILY_LIST_ENABLE_ACTION = "is_refresh_family_list_enable"
    private const val SET_REFRESH_DEVICE_LIST_ENABLE_ACTION = "set_refresh_device_list_enable"
    private const val IS_REFRESH_DEVICE_LIST_ENABLE_ACTION = "is_refresh_device_list_enable"
    private const val REMOVE_OBSERVER_ACTION = "remove_observer"
    private const val SET_CURRENT_FAMILY_ACTION = "set_current_family"
    private const val AUTO_REFRESH_TOKEN_ACTION = "auto_refresh_token"
    private const val CREATE_ADDRESS_ACTION = "create_address"
    private const val EDIT_ADDRESS_ACTION = "edit_address"
    private const val DELETE_ADDRESS_ACTION = "delete_address"
    private const val CREATE_FLOOR_ACTION = "create_floor"
    private const val DELETE_FLOOR_ACTION = "delete_floor"
    private const val MODIFY_FAMILY_INFO_ACTION = "modify_family_info"
    private const val CREATE_FAMILY_ACTION = "create_family"
    private const val ADD_ROOM_ACTION = "add_room"
    private const val REMOVE_ROOM_ACTION = "remove_room"
    private const val UPDATE_ROOM_NAME_ACTION = "update_room_name"
    private const val EXIT_FAMILY_AS_ADMIN_ACTION = "exit_family_as_admin"
    private const val UNBIND_DEVICES_ACTION = "unbind_devices"
    private const val CHANGE_FAMILY_ADMIN_ACTION = "change_family_admin"
    private const val EXIT_FAMILY_AS_MEMBER_ACTION = "exit_family_as_member"
    private const val ADD_VIRTUAL_MEMBER_ACTION = "add_virtual_member"
    private const val MODIFY_VIRTUAL_MEMBER_ACTION = "modify_virtual_member"
    private const val MODIFY_VIRTUAL_MEMBER_ROLE_ACTION = "modify_virtual_member_role"
    private const val SAVE_ROOMS_ORDER_ACTION = "save_rooms_order"
    private const val DELETE_FAMILY_MEMBER_ACTION = "delete_family_member"
    private const val REPLY_FAMILY_INVITE_ACTION = "reply_family_invite"
    private const val REPLY_JOIN_FAMILY_ACTION = "reply_join_family"
    private const val ADMIN_INVITE_MEMBER_ACTION = "admin_invite_member"
    private const val DELETE_FAMILY_AS_ADMIN_ACTION = "delete_family_as_admin"
    private const val MOVE_DEVICES_TO_OTHER_ROOM_ACTION = "move_devices_to_other_room"
    private const val MOVE_DEVICES_TO_OTHER_FAMILY_ACTION = "move_devices_to_other_family"
    private const val MODIFY_MEMBER_ROLE_ACTION = "modify_member_role"
    private const val REFRESH_USER_INFO_ACTION = "refresh_user_info"
    private const val REFRESH_DEVICE_LIST_ACTION = "refresh_device_list"
    private const val REFRESH_FAMILY_LIST_ACTION = "refresh_family_list"
    private const val REFRESH_ADDRESS_LIST_ACTION = "refresh_address_list"
    private const val MODIFY_USER_INFO_ACTION = "modify_user_info"
    private const val REFRESH_USER_ACTION = "refresh_user"
    private const val LOGOUT_ACTION = "logout"
    private const val QUERY_ROOM_LIST_ACTION = "query_room_list"
    private const val GET_UC_USER_ID_ACTION = "get_uc_user_id"
    private const val UPDATE_DEVICE_NAME_ACTION = "update_device_name"
    private const val UPDATE_DEVICE_NAME_AND_CHECK_ACTION = "update_device_name_and_check"
    private const val SCHEDULE_REFRESH_TOKEN_ACTION = "schedule_refresh_token"
    private const val GET_OAUTH_DATA_ACTION = "get_oauth_data"
    private const val GET_USER_INFO_ACTION = "get_user_info"
    private const val GET_IOT_USER_ID_ACTION = "get_iot_user_id"
    private const val GET_CURRENT_FAMILY_ACTION = "get_current_family"
    private const val GET_DEVICES_MAP_BY_USER_ACTION = "get_devices_map_by_user"
    private const val GET_FAMILY_MAP_BY_USER_ACTION = "get_familys_map_by_user"
    private const val QUERY_FAMILY_INFO_ACTION = "query_family_info"
    private const val GET_FAMILY_BY_ID_ACTION = "get_family_by_id"
    private const val GET_DEVICE_BY_ID_ACTION = "get_device_by_id"
    private const val GET_DEVICE_SUPPORT_SHARED_ACTION = "get_device_support_shared"
    private const val MODIFY_USER_AVATAR_ACTION = "modify_user_avatar"
    private const val GET_DEVICES_MAP_BY_FAMILY_ID_ACTION = "get_devices_map_by_family_id"
    private const val GET_DEVICE_LIST_BY_FAMILY_ID_ACTION = "get_device_list_by_family_id"
    private const val QUERY_FIRST_MEMBER_ACTION = "query_first_member"
    private const val GET_GROUP_DEVICE_LIST_ACTION = "get_group_device_list"
    private const val ADD_OBSERVER_ACTION = "add_observer"
    private const val GET_DEFAULT_ADDRESS_ACTION = "get_default_address"
    private const val GET_ADDRESS_LIST_ACTION = "get_address_list"
    private const val GET_MEMBER_TYPE_ACTION = "get_member_type"
    private const val GET_JOIN_TIME_ACTION = "get_join_time"
    private const val IS_PRE_REFRESH_DEVICE_LIST_ACTION = "is_pre_refresh_device_list"
    private const val SET_PRE_REFRESH_DEVICE_LIST_ACTION = "set_pre_refresh_device_list"
    private const val CONFIRM_DEVICE_SHARING_RELATION_ACTION = "confirm_device_sharing_relation"
    private const val CANCEL_DEVICE_SHARING_RELATION_ACTION = "cancel_device_sharing_relation"
    private const val MODIFY_DEVICE_CARD_STATUS_ACTION = "modify_device_card_status"
    private const val MODIFY_DEVICE_AGGREGATION_ACTION = "modify_device_aggregation"
    private const val MODIFY_AGGREGATION_SWITCH_ACTION = "modify_aggregation_switch"
    private const val MODIFY_MEMBER_TYPE_ACTION = "modify_member_type"
    private const val SET_AGGREGATION_DEVICE_HOMEPAGE_HIDDEN_ACTION = "set_aggregation_device_homepage_hidden"
    /**
     * Tag for request failures; buffer-release failures in init and useRustChannel are logged
     * under a separate literal tag instead.
     */
    private const val TAG = "RustUserDomain"

    /**
     * Sends all client settings in one synchronous request and ignores the reply. networkEnv and
     * grayMode are sent as text (for example 1 becomes "1" and true becomes "true"), and platform
     * is sent through transformString rather than as the ordinal that setUserDomainPlatform uses.
     */
    fun init(
        appId: String,
        appKey: String,
        appVersion: String,
        clientId: String,
        networkEnv: Int,
        grayMode: Boolean,
        timeZone: String,
        langCode: String,
        platform: com.galdarix.uhome.uplus.rust.userdomain.model.Platform,
    ) {
        // This call is not inside a try, unlike the same call in the private helpers, so an
        // exception thrown by RustChannel.getRustBuffer propagates out of init to the caller.
        val rustBuffer = RustChannel.getRustBuffer(
            LIB_NAME, mutableMapOf(
                "app_id" to appId,
                "app_key" to appKey,
                "app_version" to appVersion,
                "client_id" to clientId,
                "network_env" to networkEnv.toString(),
                "gray_mode" to grayMode.toString(),
                "time_zone" to timeZone,
                "lang_code" to langCode,
                "platform" to platform.transformString(),
                "action" to INIT_ACTION
            )
        )
        // The result is not needed; only the buffer has to be given back.
        rustBuffer?.let {
            // A failed release is logged and swallowed, so init returns normally once the request
            // itself has gone through.
            runCatching {
                RustChannel.releaseBuffer(it)
            }.onFailure { e ->
                Log.w("RustMainFbs", "use: ", e)
            }
        }
    }

    /**
     * Pushes a complete token set through useRustChannel, so nothing is returned and a failure
     * shows up only in the log; the caller cannot tell from here whether the data was accepted.
     * expiresIn is sent as decimal text, for example 7200 becomes "7200".
     */
    fun updateOauthData(
        accessToken: String,
        expiresIn: Long,
        refreshToken: String,
        scope: String?,
        tokenType: String,
        uHomeAccessToken: String,
        uHomeUserId: String,
        ucUserId: String
    ) {
        val params = mutableMapOf(
            "access_token" to accessToken,
            "expires_in" to expiresIn.toString(),
            "refresh_token" to refreshToken,
            "token_type" to tokenType,
            "uhome_access_token" to uHomeAccessToken,
            "uhome_user_id" to uHomeUserId,
            "uc_user_id" to ucUserId
        )
        // scope is the only optional field here: when it is null the "scope" key is absent from
        // the map, rather than being sent as an empty value or as "null".
        scope?.let {
            params["scope"] = scope
        }
        this.useRustChannel(
            UPDATE_OAUTH_DATA_ACTION, params
        )
    }

    /**
     * Synchronous read through getRustBuffer. A null parse or a thrown error comes back as a
     * failure code inside the result rather than as an exception.
     */
    fun getOauthData(): UserDomainResult<AuthData> = this.getRustBuffer(GET_OAUTH_DATA_ACTION)

    /**
     * Fire-and-forget: no result is returned, and useRustChannel only logs errors.
     */
    fun cancelLogin() {
        this.useRustChannel(CANCEL_LOGIN_ACTION)
    }

    /**
     * The four completion checks are synchronous reads through getRustBuffer. Each returns
     * whatever the native side reports at the moment of the call.
     */
    fun isRefreshCompleted(): UserDomainResult<Boolean> = this.getRustBuffer(IS_REFRESH_COMPLETED_ACTION)

    fun isRefreshDeviceListCompleted(): UserDomainResult<Boolean> =
        this.getRustBuffer(IS_REFRESH_DEVICE_LIST_COMPLETED_ACTION)

    fun isRefreshFamilyListCompleted(): UserDomainResult<Boolean> =
        this.getRustBuffer(IS_REFRESH_FAMILY_LIST_COMPLETED_ACTION)

    fun isRefreshUserCompleted(): UserDomainResult<Boolean> = this.getRustBuffer(IS_REFRESH_USER_COMPLETED_ACTION)

    /**
     * The state comes back as a bare Int and this object does not map it to any type, unlike
     * getUserDomainPlatform.
     */
    fun getState(): UserDomainResult<Int> = this.getRustBuffer(GET_STATE_ACTION)

    /**
     * The delay is passed through exactly as parsed; nothing in this code scales it or fixes its
     * unit.
     */
    fun getHttpRequestRetryDelay(): UserDomainResult<Int> = this.getRustBuffer(GET_HTTP_REQUEST_RETRY_DELAY_ACTION)

    /**
     * Sends the enum ordinal as text; for example, Platform's third constant is sent as "2".
     * Reordering Platform's constants therefore changes what is sent, and getUserDomainPlatform
     * relies on the same ordinals when reading it back.
     */
    fun setUserDomainPlatform(platform: Platform) {
        this.useRustChannel(
            SET_USER_DOMAIN_PLATFORM_ACTION, mutableMapOf(
                "user_domain_platform" to platform.ordinal.toString()
            )
        )
    }

    /**
     * Reads the platform as an Int ordinal and converts it with Platform.getPlatformByOrdinal. The
     * raw result's code and error are kept, so a failed read gives Platform.Unknown with the
     * original failure code, and a successful read with a null value also gives Platform.Unknown.
     */
    fun getUserDomainPlatform(): UserDomainResult<Platform> {
        return this.getRustBuffer<Int>(GET_USER_DOMAIN_PLATFORM_ACTION).let {
            val obj = if (it.isSuccess && it.value != null) {
                Platform.getPlatformByOrdinal(it.value!!)
            } else {
                Platform.Unknown
            }
            // This return exits getUserDomainPlatform directly from inside let, so the value of
            // the let block itself is never used.
            return UserDomainResult(obj, it.code, it.error)
        }
    }

    /**
     * The flag is sent as "true" or "false" through useRustChannel, so no result is returned and
     * failures are only logged; isRefreshFamilyListEnable reads it back.
     */
    fun setRefreshFamilyListEnable(enable: Boolean) {
        this.useRustChannel(
            SET_REFRESH_FAMILY_LIST_ENABLE_ACTION, mutableMapOf(
                "refresh_family_list_enable" to enable.toString()
            )
        )
    }

    fun isRefreshFamilyListEnable(): UserDomainResult<Boolean> = this.getRustBuffer(IS_REFRESH_FAMILY_LIST_ENABLE_ACTION)

    /**
     * Same pattern as setRefreshFamilyListEnable, under the device-list key;
     * isRefreshDeviceListEnable reads the flag back.
     */
    fun setRefreshDeviceListEnable(enable: Boolean) {
        this.useRustChannel(
            SET_REFRESH_DEVICE_LIST_ENABLE_ACTION, mutableMapOf(
                "refresh_device_list_enable" to enable.toString()
            )
        )
    }

    fun isRefreshDeviceListEnable(): UserDomainResult<Boolean> = this.getRustBuffer(IS_REFRESH_DEVICE_LIST_ENABLE_ACTION)

    /**
     * Synchronous read; the parsed UserInfo is returned as the native reply gives it, with no
     * copying or defaults added here.
     */
    fun getUserInfo(): UserDomainResult<UserInfo> = this.getRustBuffer(GET_USER_INFO_ACTION)

    /**
     * The two user-id reads differ only in their action string; both return the String exactly as
     * parsed.
     */
    fun getIotUserId(): UserDomainResult<String> = this.getRustBuffer(GET_IOT_USER_ID_ACTION)

    fun getUcUserId(): UserDomainResult<String> = this.getRustBuffer(GET_UC_USER_ID_ACTION)

    /**
     * The result type allows a null Family even on success, so callers should check value as well
     * as isSuccess.
     */
    fun getCurrentFamily(): UserDomainResult<Family?> = this.getRustBuffer(GET_CURRENT_FAMILY_ACTION)

    /**
     * The map's keys come straight from the parsed reply; this object neither builds nor checks
     * them.
     */
    fun getDevicesMapByUser(): UserDomainResult<Map<String, Device>> = this.getRustBuffer(GET_DEVICES_MAP_BY_USER_ACTION)

    fun getFamilyMapByUser(): UserDomainResult<Map<String, Family>> = this.getRustBuffer(GET_FAMILY_MAP_BY_USER_ACTION)

    /**
     * The id lookups send their id under a snake_case key ("family_id", "device_id"). Several
     * write calls below use camelCase keys such as "deviceId", so each key must be kept exactly as
     * written per action.
     */
    fun getFamilyById(familyId: String): UserDomainResult<Family?> = this.getRustBuffer(
        GET_FAMILY_BY_ID_ACTION, mutableMapOf(
            "family_id" to familyId
        )
    )

    fun getDeviceById(deviceId: String): UserDomainResult<Device?> = this.getRustBuffer(
        GET_DEVICE_BY_ID_ACTION, mutableMapOf(
            "device_id" to deviceId
        )
    )

    fun getDeviceSupportShared(deviceId: String): UserDomainResult<Boolean> = this.getRustBuffer(
        GET_DEVICE_SUPPORT_SHARED_ACTION, mutableMapOf(
            "device_id" to deviceId
        )
    )

    /**
     * Map form of the per-family device query; getDeviceListByFamilyId uses its own action and
     * returns a list, and neither filters nor reorders anything on this side.
     */
    fun getDevicesMapByFamilyId(
        familyId: String,
    ): UserDomainResult<Map<String, Device>> = this.getRustBuffer(
        GET_DEVICES_MAP_BY_FAMILY_ID_ACTION, mutableMapOf(
            "family_id" to familyId
        )
    )


    fun getDeviceListByFamilyId(familyId: String): UserDomainResult<List<Device>> = this.getRustBuffer(
        GET_DEVICE_LIST_BY_FAMILY_ID_ACTION, mutableMapOf(
            "family_id" to familyId
        )
    )

    /**
     * Nullable because a successful reply may carry no default address.
     */
    fun getDefaultAddress(): UserDomainResult<AddressInfo?> = this.getRustBuffer(GET_DEFAULT_ADDRESS_ACTION)

    fun getAddressList(): UserDomainResult<List<AddressInfo>> = this.getRustBuffer(GET_ADDRESS_LIST_ACTION)

    /**
     * Synchronous and fire-and-forget: the id is sent unchanged under "observer_id", and any
     * failure is only logged.
     */
    fun removeObserver(observerId: String) {
        this.useRustChannel(
            REMOVE_OBSERVER_ACTION, mutableMapOf(
                "observer_id" to observerId
            )
        )
    }

    /**
     * Runs asynchronously with the default no-op callback, so the caller gets no result and a
     * failure shows up only in the log. The explicit <Unit> is needed because no callback is given
     * from which T could be inferred.
     */
    fun setCurrentFamily(familyId: String) {
        this.userRustChannelAsync<Unit>(
            SET_CURRENT_FAMILY_ACTION, mutableMapOf(
                "family_id" to familyId
            )
        )
    }

    /**
     * Asynchronous with the result dropped, just like setCurrentFamily.
     */
    fun autoRefreshToken() {
        this.userRustChannelAsync<Unit>(AUTO_REFRESH_TOKEN_ACTION)
    }

    /**
     * Sends only the action. The callback runs on the main looper once the reply is parsed, and
     * its value may be null even when the call succeeds.
     */
    fun refreshUserInfo(
        callback: (UserDomainResult<UserInfo?>) -> Unit
    ) {
        this.userRustChannelAsync(
            REFRESH_USER_INFO_ACTION,
            callback = callback
        )
    }

    /**
     * Both the list and its elements are nullable in the callback type; elements are passed on as
     * parsed, and null entries are not filtered out.
     */
    fun refreshDeviceList(
        callback: (UserDomainResult<List<Device?>?>) -> Unit
    ) {
        this.userRustChannelAsync(
            REFRESH_DEVICE_LIST_ACTION,
            callback = callback
        )
    }

    fun refreshFamilyList(
        callback: (UserDomainResult<List<Family?>?>) -> Unit
    ) {
        this.userRustChannelAsync(
            REFRESH_FAMILY_LIST_ACTION,
            callback = callback
        )
    }

    fun refreshAddressList(
        callback: (UserDomainResult<List<AddressInfo?>?>) -> Unit
    ) {
        this.userRustChannelAsync(
            REFRESH_ADDRESS_LIST_ACTION,
            callback = callback
        )
    }

    /**
     * Only userId is required. Each other field goes into the map only when it is non-null, so
     * null means the key is absent, while an empty string is still sent. For example, givenName =
     * "A" with every other field null sends {"userId": id, "givenName": "A", "action":
     * "modify_user_info"}. Unlike most calls, the keys here are camelCase.
     */
    fun modifyUserInfo(
        userId: String,
        givenName: String?,
        nickname: String?,
        familyNum: String?,
        gender: String?,
        marriage: String?,
        birthday: String?,
        avatarUrl: String?,
        income: String?,
        extraPhone: String?,
        height: String?,
        weight: String?,
        callback: (UserDomainResult<Unit>) -> Unit = {}
    ) {
        val params: MutableMap<String, String> = mutableMapOf(
            "userId" to userId
        )
        givenName?.let {
            params["givenName"] = givenName
        }
        nickname?.let {
            params["nickname"] = nickname
        }
        familyNum?.let {
            params["familyNum"] = familyNum
        }
        gender?.let {
            params["gender"] = gender
        }
        marriage?.let {
            params["marriage"] = marriage
        }
        birthday?.let {
            params["birthday"] = birthday
        }
        avatarUrl?.let {
            params["avatarUrl"] = avatarUrl
        }
        income?.let {
            params["income"] = income
        }
        extraPhone?.let {
            params["extraPhone"] = extraPhone
        }
        height?.let {
            params["height"] = height
        }
        weight?.let {
            params["weight"] = weight
        }
        // The callback defaults to a no-op, so callers that omit it never see whether the change
        // succeeded.
        this.userRustChannelAsync(
            MODIFY_USER_INFO_ACTION,
            params,
            callback
        )
    }

    /**
     * Sends only the action; the default callback drops the result.
     */
    fun refreshUser(
        callback: (UserDomainResult<Unit>) -> Unit = {}
    ) {
        this.userRustChannelAsync(
            REFRESH_USER_ACTION,
            callback = callback
        )
    }

    /**
     * The result reaches the callback on the main looper; callers using the default callback do
     * not learn whether logout succeeded.
     */
    fun logout(
        callback: (UserDomainResult<Unit>) -> Unit = {}
    ) {
        this.userRustChannelAsync(
            LOGOUT_ACTION,
            callback = callback
        )
    }

    /**
     * All twenty fields are required and always sent, including addressId, with the two booleans
     * sent as "true" or "false". The map matches editAddress key for key; only the action string
     * differs.
     */
    fun createAddress(
        cityId: String,
        city: String,
        district: String,
        districtId: String,
        province: String,
        provinceId: String,
        line1: String,
        line2: String,
        postcode: String,
        town: String,
        townId: String,
        email: String,
        isService: Boolean,
        isDefault: Boolean,
        receiverName: String,
        receiverMobile: String,
        tag: String,
        source: String,
        userId: String,
        addressId: String,
        callback: (UserDomainResult<Unit>) -> Unit = {}
    ) {
        this.userRustChannelAsync(
            CREATE_ADDRESS_ACTION,
            mutableMapOf(
                "cityId" to cityId,
                "city" to city,
                "district" to district,
                "districtId" to districtId,
                "province" to province,
                "provinceId" to provinceId,
                "line1" to line1,
                "line2" to line2,
                "postcode" to postcode,
                "town" to town,
                "townId" to townId,
                "email" to email,
                "isService" to isService.toString(),
                "isDefault" to isDefault.toString(),
                "receiverName" to receiverName,
                "receiverMobile" to receiverMobile,
                "tag" to tag,
                "source" to source,
                "userId" to userId,
                "addressId" to addressId
            ),
            callback
        )
    }

    /**
     * Same keys and encodings as createAddress, sent under the edit action.
     */
    fun editAddress(
        cityId: String,
        city: String,
        district: String,
        districtId: String,
        province: String,
        provinceId: String,
        line1: String,
        line2: String,
        postcode: String,
        town: String,
        townId: String,
        email: String,
        isService: Boolean,
        isDefault: Boolean,
        receiverName: String,
        receiverMobile: String,
        tag: String,
        source: String,
        userId: String,
        addressId: String,
        callback: (UserDomainResult<Unit>) -> Unit = {}
    ) {
        this.userRustChannelAsync(
            EDIT_ADDRESS_ACTION,
            mutableMapOf(
                "cityId" to cityId,
                "city" to city,
                "district" to district,
                "districtId" to districtId,
                "province" to province,
                "provinceId" to provinceId,
                "line1" to line1,
                "line2" to line2,
                "postcode" to postcode,
                "town" to town,
                "townId" to townId,
                "email" to email,
                "isService" to isService.toString(),
                "isDefault" to isDefault.toString(),
                "receiverName" to receiverName,
                "receiverMobile" to receiverMobile,
                "tag" to tag,
                "source" to source,
                "userId" to userId,
                "addressId" to addressId
            ),
            callback
        )
    }

    /**
     * Uses the camelCase "addressId" key, matching the other address calls rather than the
     * snake_case family calls.
     */
    fun deleteAddress(
        addressId: String,
        callback: (UserDomainResult<Unit>) -> Unit = {}
    ) {
        this.userRustChannelAsync(
            DELETE_ADDRESS_ACTION,
            mutableMapOf(
                "addressId" to addressId
            ),
            callback
        )
    }

    /**
     * Keys are camelCase ("deviceId", "deviceName"), unlike the "device_id" key that getDeviceById
     * uses for the same kind of id.
     */
    fun updateDeviceName(
        deviceId: String,
        deviceName: String,
        callback: (UserDomainResult<Unit>) -> Unit = {},
    ) {
        this.userRustChannelAsync(
            UPDATE_DEVICE_NAME_ACTION,
            mutableMapOf(
                "deviceId" to deviceId,
                "deviceName" to deviceName
            ),
            callback
        )
    }

    /**
     * checkLevel is sent as "true" or "false"; bindType is passed through unchanged.
     */
    fun updateDeviceNameAndCheck(
        deviceId: String,
        deviceName: String,
        bindType: String,
        checkLevel: Boolean,
        callback: (UserDomainResult<Unit>) -> Unit = {},
    ) {
        this.userRustChannelAsync(
            UPDATE_DEVICE_NAME_AND_CHECK_ACTION,
            mutableMapOf(
                "deviceId" to deviceId,
                "deviceName" to deviceName,
                "bindType" to bindType,
                "checkLevel" to checkLevel.toString()
            ),
            callback
        )
    }

    /**
     * Asynchronous query; the FamilyInfo in the callback may be null even on success.
     */
    fun queryFamilyInfo(
        familyId: String,
        callback: (UserDomainResult<FamilyInfo?>) -> Unit
    ) {
        this.userRustChannelAsync(
            QUERY_FAMILY_INFO_ACTION,
            mutableMapOf(
                "family_id" to familyId
            ),
            callback
        )
    }

    /**
     * Both ids are required and always sent; the room list and its entries may each be null in the
     * callback.
     */
    fun queryRoomList(
        familyId: String,
        floorId: String,
        callback: (UserDomainResult<List<Room?>?>) -> Unit
    ) {
        this.userRustChannelAsync(
            QUERY_ROOM_LIST_ACTION,
            mutableMapOf(
                "family_id" to familyId,
                "floor_id" to floorId
            ),
            callback
        )
    }

    /**
     * familyId and floorOrderId are always sent. The six other fields are added under snake_case
     * keys only when non-null; for example, floorName = "F1" with the rest null adds just
     * "floor_name" = "F1".
     */
    fun createFloor(
        familyId: String,
        floorName: String?,
        floorOrderId: String,
        floorId: String?,
        floorPicture: String?,
        floorLabel: String?,
        floorLogo: String?,
        floorClass: String?,
        callback: (UserDomainResult<Unit>) -> Unit = {}
    ) {
        val params: MutableMap<String, String> = mutableMapOf(
            "family_id" to familyId,
            "floor_order_id" to floorOrderId
        )
        floorName?.let {
            params["floor_name"] = floorName
        }
        floorId?.let {
            params["floor_id"] = floorId
        }
        floorPicture?.let {
            params["floor_picture"] = floorPicture
        }
        floorLabel?.let {
            params["floor_label"] = floorLabel
        }
        floorLogo?.let {
            params["floor_logo"] = floorLogo
        }
        floorClass?.let {
            params["floor_class"] = floorClass
        }
        this.userRustChannelAsync(
            CREATE_FLOOR_ACTION,
            params,
            callback
        )
    }

    /**
     * Both ids are required and sent under snake_case keys.
     */
    fun deleteFloor(
        familyId: String,
        floorId: String,
        callback: (UserDomainResult<Unit>) -> Unit = {}
    ) {
        this.userRustChannelAsync(
            DELETE_FLOOR_ACTION,
            mutableMapOf(
                "family_id" to familyId,
                "floor_id" to floorId
            ),
            callback
        )
    }

    /**
     * latitude and longitude are already Strings and are sent unchanged, so any number formatting
     * is the caller's job. All six fields are always present.
     */
    fun modifyFamilyInfo(
        familyId: String,
        familyName: String,
        position: String,
        cityCode: String,
        latitude: String,
        longitude: String,
        callback: (UserDomainResult<Unit>) -> Unit = {}
    ) {
        this.userRustChannelAsync(
            MODIFY_FAMILY_INFO_ACTION,
            mutableMapOf(
                "family_id" to familyId,
                "family_name" to familyName,
                "position" to position,
                "city_code" to cityCode,
                "latitude" to latitude,
                "longitude" to longitude
            ),
            callback
        )
    }

    /**
     * Synchronous read of an Int for the given family; no mapping is applied to the value.
     */
    fun getMemberType(familyId: String): UserDomainResult<Int> = this.getRustBuffer(
        GET_MEMBER_TYPE_ACTION, mutableMapOf(
            "family_id" to familyId
        )
    )

    /**
     * The join time comes back as a String and is not parsed into a date here.
     */
    fun getJoinTime(familyId: String): UserDomainResult<String> = this.getRustBuffer(
        GET_JOIN_TIME_ACTION, mutableMapOf(
            "family_id" to familyId
        )
    )

    /**
     * The room list becomes one JSON array string under "room_names". Gson's serialization of
     * RoomArgs decides the field names inside it, so changing RoomArgs changes what the native
     * side receives. The callback's value is a String.
     */
    fun createFamily(
        familyName: String,
        position: String,
        cityCode: String,
        latitude: String,
        longitude: String,
        roomNames: List<RoomArgs>,
        callback: (UserDomainResult<String>) -> Unit = {}
    ) {
        this.userRustChannelAsync(
            CREATE_FAMILY_ACTION,
            mutableMapOf(
                "family_name" to familyName,
                "position" to position,
                "city_code" to cityCode,
                "latitude" to latitude,
                "longitude" to longitude,
                "room_names" to Gson().toJson(roomNames)
            ),
            callback
        )
    }

    /**
     * The callback receives the parsed Room, which may be null.
     */
    fun addRoom(
        roomClass: String,
        floorOrderId: String,
        roomName: String,
        familyId: String,
        callback: (UserDomainResult<Room?>) -> Unit = {}
    ) {
        this.userRustChannelAsync(
            ADD_ROOM_ACTION,
            mutableMapOf(
                "room_class" to roomClass,
                "floor_order_id" to floorOrderId,
                "room_name" to roomName,
                "family_id" to familyId
            ),
            callback
        )
    }

    /**
     * Both ids are required and always sent.
     */
    fun removeRoom(
        roomId: String,
        familyId: String,
        callback: (UserDomainResult<Unit>) -> Unit = {}
    ) {
        this.userRustChannelAsync(
            REMOVE_ROOM_ACTION,
            mutableMapOf(
                "room_id" to roomId,
                "family_id" to familyId
            ),
            callback
        )
    }

    /**
     * All three values are always sent under snake_case keys.
     */
    fun updateRoomName(
        familyId: String,
        roomId: String,
        roomName: String,
        callback: (UserDomainResult<Unit>) -> Unit = {}
    ) {
        this.userRustChannelAsync(
            UPDATE_ROOM_NAME_ACTION,
            mutableMapOf(
                "family_id" to familyId,
                "room_id" to roomId,
                "room_name" to roomName
            ),
            callback
        )
    }

    /**
     * Unlike exitFamilyAsMember, the admin variant also sends a user_id.
     */
    fun exitFamilyAsAdmin(
        familyId: String,
        userId: String,
        callback: (UserDomainResult<Unit>) -> Unit = {},
    ) {
        this.userRustChannelAsync(
            EXIT_FAMILY_AS_ADMIN_ACTION,
            mutableMapOf(
                "family_id" to familyId,
                "user_id" to userId
            ),
            callback
        )
    }

    /**
     * deviceInfoList is sent as a JSON array string under "device_infos"; for example,
     * listOf("d1", "d2") becomes ["d1","d2"], and an empty list is still sent as "[]". The
     * callback's DeviceOperationResult type is shared with the device move calls.
     */
    fun unbindDevices(
        familyId: String,
        deviceInfoList: List<String>,
        callback: (UserDomainResult<DeviceOperationResult?>) -> Unit
    ) {
        this.userRustChannelAsync(
            UNBIND_DEVICES_ACTION,
            mutableMapOf(
                "family_id" to familyId,
                "device_infos" to Gson().toJson(deviceInfoList)
            ),
            callback
        )
    }

    /**
     * The callback has no default here, so callers must always supply one.
     */
    fun changeFamilyAdmin(
        familyId: String,
        userId: String,
        callback: (UserDomainResult<Unit>) -> Unit
    ) {
        this.userRustChannelAsync(
            CHANGE_FAMILY_ADMIN_ACTION,
            mutableMapOf(
                "family_id" to familyId,
                "user_id" to userId
            ),
            callback
        )
    }

    /**
     * Only the family id is sent; the current user is not named in the request.
     */
    fun exitFamilyAsMember(
        familyId: String,
        callback: (UserDomainResult<Unit>) -> Unit
    ) {
        this.userRustChannelAsync(
            EXIT_FAMILY_AS_MEMBER_ACTION,
            mutableMapOf(
                "family_id" to familyId
            ),
            callback
        )
    }

    /**
     * The member in the callback may be null even on success.
     */
    fun queryFirstMember(
        familyId: String,
        callback: (UserDomainResult<FamilyMemberInfo?>) -> Unit
    ) {
        this.userRustChannelAsync(
            QUERY_FIRST_MEMBER_ACTION,
            mutableMapOf(
                "family_id" to familyId
            ),
            callback
        )
    }

    /**
     * All three values are required and always sent.
     */
    fun addVirtualMember(
        familyId: String,
        memberName: String,
        memberId: String,
        callback: (UserDomainResult<Unit>) -> Unit
    ) {
        this.userRustChannelAsync(
            ADD_VIRTUAL_MEMBER_ACTION,
            mutableMapOf(
                "family_id" to familyId,
                "member_name" to memberName,
                "member_id" to memberId
            ),
            callback
        )
    }

    /**
     * isCreator is sent as "true" or "false"; every field is always present.
     */
    fun modifyVirtualMember(
        familyId: String,
        memberName: String,
        memberId: String,
        avatarUrl: String,
        birthday: String,
        isCreator: Boolean,
        callback: (UserDomainResult<Unit>) -> Unit
    ) {
        this.userRustChannelAsync(
            MODIFY_VIRTUAL_MEMBER_ACTION,
            mutableMapOf(
                "family_id" to familyId,
                "member_name" to memberName,
                "member_id" to memberId,
                "avatar_url" to avatarUrl,
                "birthday" to birthday,
                "is_creator" to isCreator.toString()
            ),
            callback
        )
    }

    /**
     * Builds the same map as modifyMemberRole, sent under the virtual-member action.
     */
    fun modifyVirtualMemberRole(
        familyId: String,
        memberId: String,
        memberRole: String,
        callback: (UserDomainResult<Unit>) -> Unit
    ) {
        this.userRustChannelAsync(
            MODIFY_VIRTUAL_MEMBER_ROLE_ACTION,
            mutableMapOf(
                "family_id" to familyId,
                "member_id" to memberId,
                "member_role" to memberRole
            ),
            callback
        )
    }

    /**
     * Same keys as modifyVirtualMemberRole; only the action string differs.
     */
    fun modifyMemberRole(
        familyId: String,
        memberId: String,
        memberRole: String,
        callback: (UserDomainResult<Unit>) -> Unit
    ) {
        this.userRustChannelAsync(
            MODIFY_MEMBER_ROLE_ACTION,
            mutableMapOf(
                "family_id" to familyId,
                "member_id" to memberId,
                "member_role" to memberRole
            ),
            callback
        )
    }

    /**
     * The order list is serialized by Gson into one JSON string under "room_order_args", so
     * RoomOrderArgs's fields decide its shape.
     */
    fun saveRoomsOrder(
        familyId: String,
        roomOrderArgs: List<RoomOrderArgs>,
        callback: (UserDomainResult<Unit>) -> Unit
    ) {
        this.userRustChannelAsync(
            SAVE_ROOMS_ORDER_ACTION,
            mutableMapOf(
                "family_id" to familyId,
                "room_order_args" to Gson().toJson(roomOrderArgs)
            ),
            callback
        )
    }

    /**
     * Both ids are required and always sent.
     */
    fun deleteFamilyMember(
        familyId: String,
        memberId: String,
        callback: (UserDomainResult<Unit>) -> Unit
    ) {
        this.userRustChannelAsync(
            DELETE_FAMILY_MEMBER_ACTION,
            mutableMapOf(
                "family_id" to familyId,
                "member_id" to memberId
            ),
            callback
        )
    }

    /**
     * Despite its get prefix, this is asynchronous and answers through a callback, unlike the
     * synchronous get… methods above.
     */
    fun getGroupDeviceList(
        familyId: String,
        callback: (UserDomainResult<List<Device?>?>) -> Unit
    ) {
        this.userRustChannelAsync(
            GET_GROUP_DEVICE_LIST_ACTION,
            mutableMapOf(
                "family_id" to familyId
            ),
            callback
        )
    }

    /**
     * agree is a String sent exactly as given; this code does not convert it to or from a Boolean.
     */
    fun replyFamilyInvite(
        familyId: String,
        inviteCode: String,
        memberName: String?,
        agree: String,
        callback: (UserDomainResult<Unit>) -> Unit
    ) {
        val params = mutableMapOf(
            "family_id" to familyId,
            "invite_code" to inviteCode,
            "agree" to agree
        )
        // When memberName is null the "member_name" key is left out rather than sent empty.
        memberName?.let {
            params["member_name"] = memberName
        }
        this.userRustChannelAsync(
            REPLY_FAMILY_INVITE_ACTION,
            params,
            callback
        )
    }

    /**
     * Both values are sent unchanged.
     */
    fun replyJoinFamily(
        applicationId: String,
        agree: String,
        callback: (UserDomainResult<Unit>) -> Unit
    ) {
        this.userRustChannelAsync(
            REPLY_JOIN_FAMILY_ACTION,
            mutableMapOf(
                "application_id" to applicationId,
                "agree" to agree
            ),
            callback
        )
    }

    /**
     * The defaults are still sent: memberRole "" goes out as an empty "member_role", and
     * memberType 2 as "2". Because callback comes last without a default, callers relying on the
     * defaults must pass it by name or as a trailing lambda.
     */
    fun adminInviteMember(
        familyId: String,
        userId: String,
        nickname: String,
        memberRole: String = "",
        memberType: Int = 2,
        callback: (UserDomainResult<Unit>) -> Unit
    ) {
        this.userRustChannelAsync(
            ADMIN_INVITE_MEMBER_ACTION,
            mutableMapOf(
                "family_id" to familyId,
                "user_id" to userId,
                "nickname" to nickname,
                "member_role" to memberRole,
                "member_type" to memberType.toString()
            ),
            callback
        )
    }

    /**
     * Only the family id is sent.
     */
    fun deleteFamilyAsAdmin(
        familyId: String,
        callback: (UserDomainResult<Unit>) -> Unit
    ) {
        this.userRustChannelAsync(
            DELETE_FAMILY_AS_ADMIN_ACTION,
            mutableMapOf(
                "family_id" to familyId
            ),
            callback
        )
    }

    /**
     * Devices are sent as a JSON array string under "device_infos", in the same way as in
     * unbindDevices.
     */
    fun moveDevicesToOtherRoom(
        familyId: String,
        newRoomId: String,
        deviceInfoList: List<String>,
        callback: (UserDomainResult<DeviceOperationResult?>) -> Unit
    ) {
        this.userRustChannelAsync(
            MOVE_DEVICES_TO_OTHER_ROOM_ACTION,
            mutableMapOf(
                "family_id" to familyId,
                "new_room_id" to newRoomId,
                "device_infos" to Gson().toJson(deviceInfoList)
            ),
            callback
        )
    }

    /**
     * Same encoding as moveDevicesToOtherRoom, with the target family under "target_family_id".
     */
    fun moveDevicesToOtherFamily(
        familyId: String,
        targetFamilyId: String,
        deviceInfoList: List<String>,
        callback: (UserDomainResult<DeviceOperationResult?>) -> Unit
    ) {
        this.userRustChannelAsync(
            MOVE_DEVICES_TO_OTHER_FAMILY_ACTION,
            mutableMapOf(
                "family_id" to familyId,
                "target_family_id" to targetFamilyId,
                "device_infos" to Gson().toJson(deviceInfoList)
            ),
            callback
        )
    }

    /**
     * The action string is written inline here rather than taken from a constant. Its keys
     * ("old_family_id" and the "target_" keys) differ from those of the other two move calls.
     */
    fun moveDevicesToFamilyOrRoom(
        oldFamilyId: String,
        targetFamilyId: String,
        targetRoomId: String,
        targetRoomName: String,
        deviceInfoList: List<String>,
        callback: (UserDomainResult<DeviceOperationResult?>) -> Unit
    ) {
        this.userRustChannelAsync(
            "move_devices_to_family_or_room",
            mutableMapOf(
                "old_family_id" to oldFamilyId,
                "target_family_id" to targetFamilyId,
                "target_room_id" to targetRoomId,
                "target_room_name" to targetRoomName,
                "device_infos" to Gson().toJson(deviceInfoList)
            ),
            callback
        )
    }

    /**
     * Sends the image path as text; the callback's value is a nullable String parsed from the
     * reply.
     */
    fun modifyUserAvatar(
        imagePath: String,
        callback: (UserDomainResult<String?>) -> Unit
    ) {
        this.userRustChannelAsync(
            MODIFY_USER_AVATAR_ACTION,
            mutableMapOf(
                "image_path" to imagePath
            ),
            callback
        )
    }

    /**
     * Registers the listener through RustChannel.manageRustDataListener instead of getRustBuffer,
     * handing over the listener together with the request. The String reply is then wrapped
     * exactly as in getRustBuffer, so failures come back as codes rather than exceptions.
     */
    fun addObserver(listener: UserDomainListener): UserDomainResult<String> {
        // Declared outside try so that finally can release it; it stays null if the registration
        // call throws, and then there is nothing to release.
        var byteBuffer: ByteBuffer? = null
        return try {
            byteBuffer = RustChannel.manageRustDataListener(
                LIB_NAME, mutableMapOf(
                    "action" to ADD_OBSERVER_ACTION
                ),
                listener
            )
            // A null parse is reported as JNI_RETURN_NULL, not as an exception.
            parseUserDomainResult<String>(byteBuffer) ?: UserDomainResult(code = UserDomainResult.JNI_RETURN_NULL)
        } catch (e: Exception) {
            Log.w(TAG, "$ADD_OBSERVER_ACTION: ", e)
            UserDomainResult(code = UserDomainResult.JNI_ENV_ERROR, error = e.stackTraceToString())
        } finally {
            // In a try/return/finally, the return value is computed first, then this release runs,
            // then the value is returned. The parse is therefore finished before the buffer is
            // given back, on every path.
            byteBuffer?.let {
                RustChannel.releaseBuffer(it)
            }
        }
    }

    /**
     * Asynchronous with no callback, so the result is dropped.
     */
    fun scheduleRefreshToken() {
        this.userRustChannelAsync<Unit>(
            SCHEDULE_REFRESH_TOKEN_ACTION
        )
    }

    /**
     * Synchronous read of the flag that setPreRefreshDeviceList writes.
     */
    fun isPreRefreshDeviceList(): UserDomainResult<Boolean> = this.getRustBuffer(IS_PRE_REFRESH_DEVICE_LIST_ACTION)

    /**
     * Unlike the other setters, this goes through getRustBuffer<Unit>. It waits for and parses the
     * reply, then drops the result, so the caller never sees the outcome.
     */
    fun setPreRefreshDeviceList(flag: Boolean) {
        this.getRustBuffer<Unit>(
            SET_PRE_REFRESH_DEVICE_LIST_ACTION,
            mutableMapOf("pre_refresh_device_list" to flag.toString())
        )
    }

    /**
     * A single share id goes under "share_uuid"; cancelDeviceSharingRelation instead takes a list.
     */
    fun confirmDeviceSharingRelation(
        shareUuid: String,
        callback: (UserDomainResult<Unit>) -> Unit = {}
    ) {
        this.userRustChannelAsync(
            CONFIRM_DEVICE_SHARING_RELATION_ACTION,
            mutableMapOf("share_uuid" to shareUuid),
            callback
        )
    }

    /**
     * The ids are sent as one JSON array string under the plural key "share_uuids".
     */
    fun cancelDeviceSharingRelation(
        shareUuids: List<String>,
        callback: (UserDomainResult<Unit>) -> Unit = {}
    ) {
        this.userRustChannelAsync(
            CANCEL_DEVICE_SHARING_RELATION_ACTION,
            mutableMapOf("share_uuids" to Gson().toJson(shareUuids)),
            callback
        )
    }

    /**
     * Only familyId is required. Each list is serialized on its own and sent only when non-null,
     * so null leaves the key out while an empty list sends "[]". Note that cardOrderList goes
     * under "order_list". For example, bigCardList = listOf("a") alone sends "big_card_list" =
     * ["a"] and nothing else besides the family id and action.
     */
    fun modifyDeviceCardStatus(
        familyId: String,
        cardOrderList: List<String>? = null,
        bigCardList: List<String>? = null,
        middleCardList: List<String>? = null,
        smallCardList: List<String>? = null,
        callback: (UserDomainResult<Unit>) -> Unit = {}
    ) {
        // The map starts empty and is filled step by step, so only the lists actually given appear
        // in it.
        val params = mutableMapOf<String, String>()
        params["family_id"] = familyId
        cardOrderList?.let { params["order_list"] = Gson().toJson(it) }
        bigCardList?.let { params["big_card_list"] = Gson().toJson(it) }
        middleCardList?.let { params["middle_card_list"] = Gson().toJson(it) }
        smallCardList?.let { params["small_card_list"] = Gson().toJson(it) }
        this.userRustChannelAsync(
            MODIFY_DEVICE_CARD_STATUS_ACTION,
            params,
            callback
        )
    }

    /**
     * The card list becomes one JSON string under "agg_cards", shaped by Gson's serialization of
     * AggCardItemArgs.
     */
    fun modifyDeviceAggregation(
        familyId: String,
        aggCards: List<AggCardItemArgs>,
        callback: (UserDomainResult<Unit>) -> Unit = {}
    ) {
        this.userRustChannelAsync(
            MODIFY_DEVICE_AGGREGATION_ACTION,
            mutableMapOf(
                "family_id" to familyId,
                "agg_cards" to Gson().toJson(aggCards)
            ),
            callback
        )
    }

    /**
     * No family id is sent here; the family data travels inside the serialized familyAgg list.
     */
    fun modifyAggregationSwitch(
        source: String,
        familyAgg: List<FamilyAggItemArgs>,
        callback: (UserDomainResult<Unit>) -> Unit = {}
    ) {
        this.userRustChannelAsync(
            MODIFY_AGGREGATION_SWITCH_ACTION,
            mutableMapOf(
                "source" to source,
                "family_agg" to Gson().toJson(familyAgg)
            ),
            callback
        )
    }

    /**
     * memberType is sent as decimal text, for example 1 becomes "1".
     */
    fun modifyMemberType(
        familyId: String,
        memberId: String,
        memberType: Int,
        callback: (UserDomainResult<Unit>) -> Unit = {}
    ) {
        this.userRustChannelAsync(
            MODIFY_MEMBER_TYPE_ACTION,
            mutableMapOf(
                "family_id" to familyId,
                "member_id" to memberId,
                "member_type" to memberType.toString()
            ),
            callback
        )
    }

    /**
     * Either list may be null independently, and a null list omits its key. For example,
     * devicesHidden = listOf("x") with devicesDisplayed null sends only "devices_hidden" = ["x"]
     * besides the family id and action.
     */
    fun setAggregationDeviceHomepageHidden(
        familyId: String,
        devicesDisplayed: List<String>? = null,
        devicesHidden: List<String>? = null,
        callback: (UserDomainResult<Unit>) -> Unit = {}
    ) {
        val params = mutableMapOf<String, String>()
        params["family_id"] = familyId
        devicesDisplayed?.let { params["devices_displayed"] = Gson().toJson(it) }
        devicesHidden?.let { params["devices_hidden"] = Gson().toJson(it) }
        this.userRustChannelAsync(
            SET_AGGREGATION_DEVICE_HOMEPAGE_HIDDEN_ACTION,
            params,
            callback
        )
    }

    // ---- 辅助方法 ----

    private fun <T> getRustBuffer(
        actionName: String,
        params: MutableMap<String, String> = mutableMapOf()
    ): UserDomainResult<T> {
        // Synchronous path shared by most queries: it sends the map, parses the buffer into
        // UserDomainResult<T>, and converts any failure into a code. The buffer variable sits
        // outside try so that finally can release it.
        var byteBuffer: ByteBuffer? = null
        return try {
            // This writes into the caller's map, replacing any existing "action" entry. The
            // default map is created fresh for each call, so the writes do not leak between calls.
            params["action"] = actionName
            byteBuffer = RustChannel.getRustBuffer(LIB_NAME, params)
            // T is an ordinary type parameter, so nothing here checks at runtime that the parsed
            // value matches it. A null parse becomes JNI_RETURN_NULL.
            parseUserDomainResult<T>(byteBuffer) ?: UserDomainResult(code = UserDomainResult.JNI_RETURN_NULL)
        } catch (e: Exception) {
            Log.w(TAG, "$actionName: ", e)
            // Exceptions from either the request or the parse become JNI_ENV_ERROR, with the stack
            // trace as the error text, after being logged with the action name.
            UserDomainResult(code = UserDomainResult.JNI_ENV_ERROR, error = e.stackTraceToString())
        } finally {
            // Runs on success, null parse and exception alike; a null buffer means there is
            // nothing to release.
            byteBuffer?.let { RustChannel.releaseBuffer(it) }
        }
    }

    /**
     * Sends the request and drops the reply. Exception subclasses are logged and not rethrown, so
     * callers get neither a value nor an error.
     */
    private fun useRustChannel(
        actionName: String,
        params: MutableMap<String, String> = mutableMapOf()
    ) {
        params["action"] = actionName
        try {
            // A null buffer skips the release entirely.
            RustChannel.getRustBuffer(LIB_NAME, params)?.let {
                runCatching {
                    // The release failure is caught separately, so it is logged under its own tag
                    // and does not reach the outer catch with the action name.
                    RustChannel.releaseBuffer(it)
                }.onFailure { e ->
                    Log.w("RustMainFbs", "use: ", e)
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "$actionName: ", e)
        }
    }

    /**
     * Asynchronous path used by most write calls. The request is dispatched, and when RustChannel
     * hands back a buffer the reply is parsed, the result is posted to the main looper for the
     * callback, and the buffer is released. Callers that pass no callback get the no-op default.
     */
    private fun <T> userRustChannelAsync(
        actionName: String,
        params: MutableMap<String, String> = mutableMapOf(),
        callback: (UserDomainResult<T>) -> Unit = {}
    ) {
        // As in the other helpers, this writes the action into the caller's map.
        params["action"] = actionName
        try {
            // This lambda runs on whatever thread RustChannel uses to deliver the reply, so
            // parsing and release happen there; only the callback itself is moved to the main
            // looper.
            RustChannel.getRustBufferAsync(LIB_NAME, params) { byteBuffer ->
                try {
                    val uDR = parseUserDomainResult<T>(byteBuffer) ?: UserDomainResult(code = UserDomainResult.JNI_RETURN_NULL)
                    // Every reply is logged with its success flag, including replies to
                    // fire-and-forget calls.
                    Log.w(TAG, "action = $actionName, UserDomainResult:${uDR.isSuccess}")
                    // Posting through a Handler on the main looper makes the callback run on the
                    // main thread after the current message, never inline on the delivery thread.
                    Handler(Looper.getMainLooper()).post {
                        callback(uDR)
                    }
                } catch (e: Exception) {
                    // If parsing throws, the error is logged and the callback receives code "300"
                    // on the main looper.
                    Log.e(TAG, "action = $actionName, UserDomainResult", e)
                    Handler(Looper.getMainLooper()).post {
                        callback(UserDomainResult(code = UserDomainResult.JNI_ENV_ERROR, error = e.stackTraceToString()))
                    }
                } finally {
                    // The release may run before the posted callback does. The posted lambda
                    // captures only the parsed result, not the buffer.
                    RustChannel.releaseBuffer(byteBuffer)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "action = $actionName, getRustBufferAsync ---- $actionName: ", e)
            // If the dispatch itself throws, the callback is invoked directly on the calling
            // thread instead of being posted, so callers may receive a callback on either the main
            // looper or their own thread.
            callback(UserDomainResult(code = UserDomainResult.JNI_ENV_ERROR, error = e.stackTraceToString()))
        }
    }

}
