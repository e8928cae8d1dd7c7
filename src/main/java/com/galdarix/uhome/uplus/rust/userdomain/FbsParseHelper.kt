/*
 * Turns a FlatBuffers reply held in a ByteBuffer into Kotlin model objects wrapped in
 * UserDomainResult. parseUserDomainResult reads the root UserDomainFlat table and switches on its
 * union tag to pick the matching FBS table type. It then hands that table to one of the private
 * create* builders. Builders nest: family info pulls in members, floors, rooms and location, and
 * device info pulls in permission, owner, sub-device ids, share cards and labels. Throughout,
 * absent strings mostly become empty strings, absent nested tables become default objects, and
 * null vector elements or incomplete map entries are skipped.
 */
package com.galdarix.uhome.uplus.rust.userdomain

import com.galdarix.uhome.uplus.rust.userdomain.fbs.BoolWrapper
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSAddress
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSAddressInfo
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSAddressInfoList
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSAuthData
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSDevice
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSDeviceInfo
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSDeviceList
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSDeviceMap
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSDeviceOperationResult
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSDeviceOwnerInfo
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSDevicePermission
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSFamily
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSFamilyInfo
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSFamilyList
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSFamilyMap
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSFamilyMemberInfo
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSFloorInfo
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSLocation
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSMemberInfo
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSRoom
import com.galdarix.uhome.uplus.rust.userdomain.fbs.FBSUserInfo
import com.galdarix.uhome.uplus.rust.storage.fbs.Int32Wrapper
import com.galdarix.uhome.uplus.rust.resource.fbs.StrWrapper
import com.galdarix.uhome.uplus.rust.userdomain.fbs.UserDomainFlat
import com.galdarix.uhome.uplus.rust.userdomain.model.Address
import com.galdarix.uhome.uplus.rust.userdomain.model.AddressInfo
import com.galdarix.uhome.uplus.rust.userdomain.model.AuthData
import com.galdarix.uhome.uplus.rust.userdomain.model.Device
import com.galdarix.uhome.uplus.rust.userdomain.model.DeviceAuth
import com.galdarix.uhome.uplus.rust.userdomain.model.DeviceInfo
import com.galdarix.uhome.uplus.rust.userdomain.model.DeviceOwnerInfo
import com.galdarix.uhome.uplus.rust.userdomain.model.DevicePermission
import com.galdarix.uhome.uplus.rust.userdomain.model.Family
import com.galdarix.uhome.uplus.rust.userdomain.model.FamilyInfo
import com.galdarix.uhome.uplus.rust.userdomain.model.FamilyMemberInfo
import com.galdarix.uhome.uplus.rust.userdomain.model.FloorInfo
import com.galdarix.uhome.uplus.rust.userdomain.model.Location
import com.galdarix.uhome.uplus.rust.userdomain.model.MemberInfo
import com.galdarix.uhome.uplus.rust.userdomain.model.Room
import com.galdarix.uhome.uplus.rust.userdomain.model.ShareDeviceCardInfo
import com.galdarix.uhome.uplus.rust.userdomain.model.UserInfo

import java.nio.ByteBuffer

/**
 * Returns null both for a null buffer and for a union tag with no branch below, so callers cannot
 * tell these two cases apart. For every handled tag, a result is built whose code falls back to
 * UserDomainResult.JNI_RETURN_NULL and whose error falls back to an empty string when the table
 * lacks them. T is erased at runtime, so each cast to T is unchecked: if the caller asks for a
 * type that does not match the tag, the ClassCastException appears where the caller uses the
 * value, not here.
 */
fun <T> parseUserDomainResult(bysBuffer: ByteBuffer?): UserDomainResult<T>? {
    if (bysBuffer == null) {
        return null
    }
    var result: UserDomainResult<T>? = null
    // The generated getRootAs accessor sets the buffer to little-endian order and reads the root
    // offset at the buffer's current position, so the buffer must be positioned at the start of
    // the serialized table.
    val userFlat = UserDomainFlat.getRootAsUserDomainFlat(bysBuffer)
    // Union type tags of the flatbuffer container
    when (userFlat.containerType.toInt()) {
        // Tags 3, 1 and 2 carry boolean, Int32 and string wrappers, and the wrapped value itself
        // is cast to T. A missing container or a missing value gives null data, while code and
        // error still come through.
        3 -> {
            val container = userFlat.container(BoolWrapper()) as BoolWrapper?
            result = UserDomainResult<T>(
                container?.value?.let { it as T },
                userFlat.code ?: UserDomainResult.JNI_RETURN_NULL,
                userFlat.error ?: ""
            )
        }

        1 -> {
            val container = userFlat.container(Int32Wrapper()) as Int32Wrapper?
            result = UserDomainResult<T>(
                container?.value?.let { it as T },
                userFlat.code ?: UserDomainResult.JNI_RETURN_NULL,
                userFlat.error ?: ""
            )
        }

        2 -> {
            val container = userFlat.container(StrWrapper()) as StrWrapper?
            result = UserDomainResult<T>(
                container?.value?.let { it as T },
                userFlat.code ?: UserDomainResult.JNI_RETURN_NULL,
                userFlat.error ?: ""
            )
        }

        // Tag 4 carries no payload: only code and error are passed by name, leaving the data slot
        // to the constructor's default.
        4 -> {
            result = UserDomainResult<T>(
                code = userFlat.code ?: UserDomainResult.JNI_RETURN_NULL,
                error = userFlat.error ?: ""
            )
        }

        // Tags 16 and 19 map a single table into UserInfo or AuthData, and only the container's
        // absence makes the data null.
        16 -> {
            val container = userFlat.container(FBSUserInfo()) as FBSUserInfo?
            result = UserDomainResult<T>(
                container?.let {
                    val info = createUserInfo(it)
                    info as T
                },
                userFlat.code ?: UserDomainResult.JNI_RETURN_NULL,
                userFlat.error ?: ""
            )
        }

        19 -> {
            val container = userFlat.container(FBSAuthData()) as FBSAuthData?
            result = UserDomainResult<T>(
                container?.let {
                    val data = createAuthData(it)
                    data as T
                },
                userFlat.code ?: UserDomainResult.JNI_RETURN_NULL,
                userFlat.error ?: ""
            )
        }

        9 -> {
            val container = userFlat.container(FBSFamilyInfo()) as FBSFamilyInfo?
            result = UserDomainResult<T>(
                container?.let {
                    val info = createFamilyInfo(it)
                    info as T
                },
                userFlat.code ?: UserDomainResult.JNI_RETURN_NULL,
                userFlat.error ?: ""
            )
        }

        // A Family is built only when both the container and its nested familyInfo exist. If
        // familyInfo is missing, the data is null even though the tag named a family.
        13 -> {
            val container = userFlat.container(FBSFamily()) as FBSFamily?
            result = UserDomainResult<T>(
                container?.let { family ->
                    family.familyInfo?.let {
                        val info = createFamilyInfo(it)
                        Family(info) as T
                    }
                },
                userFlat.code ?: UserDomainResult.JNI_RETURN_NULL,
                userFlat.error ?: ""
            )
        }

        // Tags 15 and 14 yield a List<Family> and a Map<String, Family>. Elements lacking
        // familyInfo are dropped inside the builders rather than turning the whole result null,
        // and an empty vector gives an empty collection.
        15 -> {
            val container = userFlat.container(FBSFamilyList()) as FBSFamilyList?
            result = UserDomainResult<T>(
                container?.let {
                    createFamilies(it) as T
                },
                userFlat.code ?: UserDomainResult.JNI_RETURN_NULL,
                userFlat.error ?: ""
            )
        }

        14 -> {
            val container = userFlat.container(FBSFamilyMap()) as FBSFamilyMap?
            result = UserDomainResult<T>(
                container?.let {
                    createFamilyMap(it) as T
                },
                userFlat.code ?: UserDomainResult.JNI_RETURN_NULL,
                userFlat.error ?: ""
            )
        }

        // Device info is built before the result, and Device is created only when deviceInfo is
        // present, mirroring the family case of tag 13.
        5 -> {
            val container = userFlat.container(FBSDevice()) as FBSDevice?
            val deviceInfo = container?.deviceInfo?.let {
                createDeviceInfo(it)
            }
            result = UserDomainResult<T>(
                deviceInfo?.let { Device(it) as T },
                userFlat.code ?: UserDomainResult.JNI_RETURN_NULL,
                userFlat.error ?: ""
            )
        }

        // Tags 7 and 6 produce a List<Device> and a Map<String, Device>, skipping entries without
        // deviceInfo in the same way as the family collections.
        7 -> {
            val container = userFlat.container(FBSDeviceList()) as FBSDeviceList?
            result = UserDomainResult<T>(
                container?.let {
                    createDevices(it) as T
                },
                userFlat.code ?: UserDomainResult.JNI_RETURN_NULL,
                userFlat.error ?: ""
            )
        }

        6 -> {
            val container = userFlat.container(FBSDeviceMap()) as FBSDeviceMap?
            result = UserDomainResult<T>(
                container?.let {
                    createDeviceMap(it) as T
                },
                userFlat.code ?: UserDomainResult.JNI_RETURN_NULL,
                userFlat.error ?: ""
            )
        }

        17 -> {
            val container = userFlat.container(FBSAddressInfo()) as FBSAddressInfo?
            result = UserDomainResult<T>(
                container?.let {
                    createAddressInfo(it) as T
                },
                userFlat.code ?: UserDomainResult.JNI_RETURN_NULL,
                userFlat.error ?: ""
            )
        }

        // Tags 18, 8, 12 and 10 pass container instead of the lambda's it; inside let both name
        // the same non-null object.
        18 -> {
            val container = userFlat.container(FBSAddressInfoList()) as FBSAddressInfoList?
            result = UserDomainResult<T>(
                container?.let {
                    createAddressInfoList(container) as T
                },
                userFlat.code ?: UserDomainResult.JNI_RETURN_NULL,
                userFlat.error ?: ""
            )
        }

        8 -> {
            val container =
                userFlat.container(FBSDeviceOperationResult()) as FBSDeviceOperationResult?
            result = UserDomainResult<T>(
                container?.let {
                    createDeviceOperationResult(container) as T
                },
                userFlat.code ?: UserDomainResult.JNI_RETURN_NULL,
                userFlat.error ?: ""
            )
        }

        // createFamilyMemberInfo itself returns null when the nested memberInfo is missing, so the
        // data can be null even with a container present.
        12 -> {
            val container =
                userFlat.container(FBSFamilyMemberInfo()) as FBSFamilyMemberInfo?
            result = UserDomainResult<T>(
                container?.let {
                    createFamilyMemberInfo(container) as T
                },
                userFlat.code ?: UserDomainResult.JNI_RETURN_NULL,
                userFlat.error ?: ""
            )
        }

        10 -> {
            val container = userFlat.container(FBSRoom()) as FBSRoom?
            result = UserDomainResult<T>(
                container?.let {
                    createRoom(container) as T
                },
                userFlat.code ?: UserDomainResult.JNI_RETURN_NULL,
                userFlat.error ?: ""
            )
        }

        else -> {}
    }
    // result stays null for any tag without a branch above, so a new union member needs its own
    // case here before callers can receive it.
    return result
}

/**
 * Only roomName and roomId get empty-string fallbacks; the other fields pass through exactly as
 * the accessors return them. Arguments are positional, so their order must follow the Room
 * constructor, and a swap between fields of the same type would still compile.
 */
private fun createRoom(fbsRoom: FBSRoom): Room {
    return Room(
        fbsRoom.roomName ?: "",
        fbsRoom.roomId ?: "",
        fbsRoom.roomClass,
        fbsRoom.roomLabel,
        fbsRoom.roomLogo,
        fbsRoom.roomPicture,
        fbsRoom.sortCode,
        fbsRoom.floorOrderId,
        fbsRoom.floorId,
    )
}

/**
 * Returns null when the nested memberInfo table is absent instead of filling defaults, unlike
 * createMembers, which keeps every non-null member. shareDeviceCount and memberType are converted
 * with toInt and toLong to match the model's field types.
 */
private fun createFamilyMemberInfo(fbsFamilyMemberInfo: FBSFamilyMemberInfo): FamilyMemberInfo? {
    val memberInfo = fbsFamilyMemberInfo.memberInfo ?: return null
    val member = createMemberInfo(memberInfo)
    return FamilyMemberInfo(
        fbsFamilyMemberInfo.familyId ?: "",
        fbsFamilyMemberInfo.joinTime ?: "",
        fbsFamilyMemberInfo.memberName ?: "",
        fbsFamilyMemberInfo.memberRole,
        fbsFamilyMemberInfo.shareDeviceCount.toInt(),
        member,
        fbsFamilyMemberInfo.memberType.toLong()
    )
}

/**
 * The success and failure lists are built independently from their own vectors; an empty vector
 * yields an empty list, never null.
 */
private fun createDeviceOperationResult(fbsDeviceOperationResult: FBSDeviceOperationResult): DeviceOperationResult {
    return DeviceOperationResult(
        createSuccessDevices(fbsDeviceOperationResult),
        createFailedDevices(fbsDeviceOperationResult)
    )
}

private fun createFailedDevices(fbsDeviceOperationResult: FBSDeviceOperationResult): MutableList<DeviceResult> {
    val failedDevices = mutableListOf<DeviceResult>()
    // Indices run from 0 to failureDevicesLength minus 1, and a null element is skipped. For
    // example, three entries with the middle one null give a list of two, in input order.
    for (i in 0 until fbsDeviceOperationResult.failureDevicesLength) {
        val device = fbsDeviceOperationResult.failureDevices(i)
        device?.let {
            failedDevices.add(
                DeviceResult(
                    it.deviceId ?: "",
                    it.deviceName ?: "",
                    it.reasonCode ?: ""
                )
            )
        }
    }
    return failedDevices
}

private fun createSuccessDevices(fbsDeviceOperationResult: FBSDeviceOperationResult): MutableList<DeviceResult> {
    val successDevices = mutableListOf<DeviceResult>()
    // Same walk as createFailedDevices, over the success vector. Successful entries still carry
    // reasonCode, defaulted to empty when absent.
    for (i in 0 until fbsDeviceOperationResult.successDevicesLength) {
        val device = fbsDeviceOperationResult.successDevices(i)
        device?.let {
            successDevices.add(
                DeviceResult(
                    it.deviceId ?: "",
                    it.deviceName ?: "",
                    it.reasonCode ?: ""
                )
            )
        }
    }
    return successDevices
}

/**
 * Only userId and username get empty-string fallbacks; the remaining profile fields keep whatever
 * nullability the accessors give. Their positional order must match the UserInfo constructor.
 */
private fun createUserInfo(fbsUserInfo: FBSUserInfo): UserInfo {
    return UserInfo(
        fbsUserInfo.userId ?: "",
        fbsUserInfo.mobile,
        fbsUserInfo.email,
        fbsUserInfo.username ?: "",
        fbsUserInfo.givenName,
        fbsUserInfo.nickname,
        fbsUserInfo.familyNum,
        fbsUserInfo.gender,
        fbsUserInfo.marriage,
        fbsUserInfo.birthday,
        fbsUserInfo.education,
        fbsUserInfo.avatarUrl,
        fbsUserInfo.extraPhone,
        fbsUserInfo.income,
        fbsUserInfo.height,
        fbsUserInfo.weight,
        fbsUserInfo.countryCode,
        fbsUserInfo.privacyCountryCode,
        fbsUserInfo.signature,
        fbsUserInfo.regClientId,
    )
}

/**
 * Every string field falls back to an empty string, so callers receive non-null tokens and ids.
 * expiresIn and createTime pass through with no fallback.
 */
private fun createAuthData(fbsAuthData: FBSAuthData): AuthData {
    return AuthData(
        fbsAuthData.accessToken ?: "",
        fbsAuthData.expiresIn,
        fbsAuthData.refreshToken ?: "",
        fbsAuthData.scope ?: "",
        fbsAuthData.tokenType ?: "",
        fbsAuthData.uhomeAccessToken ?: "",
        fbsAuthData.uhomeUserId ?: "",
        fbsAuthData.createTime,
        fbsAuthData.ucUserId ?: "",
    )
}

/**
 * Public, unlike the other builders here. Null elements are skipped, so the output keeps input
 * order with the gaps closed up.
 */
fun createAddressInfoList(addressInfoList: FBSAddressInfoList): List<AddressInfo> {
    val addresses = mutableListOf<AddressInfo>()
    for (i in 0 until addressInfoList.addressesLength) {
        addressInfoList.addresses(i)?.let { addresses.add(createAddressInfo(it)) }
    }
    return addresses
}

private fun createAddressInfo(fbsAddressInfo: FBSAddressInfo): AddressInfo {
    // createAddress accepts null, so an address entry without its nested address table still gets
    // a fully defaulted Address instead of failing.
    val address = createAddress(fbsAddressInfo.address)
    return AddressInfo(
        address,
        fbsAddressInfo.email,
        fbsAddressInfo.addressId ?: "",
        fbsAddressInfo.isDefault,
        fbsAddressInfo.isService,
        fbsAddressInfo.receiverMobile ?: "",
        fbsAddressInfo.receiverName ?: "",
        fbsAddressInfo.source ?: "",
        fbsAddressInfo.tag,
        fbsAddressInfo.userId ?: "",
    )
}

/**
 * Null input gives an Address whose twelve positional slots are all empty strings. With a table
 * present, countryCode, line2, postcode, town and townId pass through without a fallback, while
 * the other fields default to empty.
 */
private fun createAddress(fbsAddress: FBSAddress?): Address {
    return if (fbsAddress == null) {
        Address("", "", "", "", "", "", "", "", "", "", "", "")
    } else {
        Address(
            fbsAddress.city ?: "",
            fbsAddress.cityId ?: "",
            fbsAddress.countryCode,
            fbsAddress.district ?: "",
            fbsAddress.districtId ?: "",
            fbsAddress.line1 ?: "",
            fbsAddress.line2,
            fbsAddress.postcode,
            fbsAddress.province ?: "",
            fbsAddress.provinceId ?: "",
            fbsAddress.town,
            fbsAddress.townId,
        )
    }
}

/**
 * Builds the flat device record. Permission and owner go through default-filling helpers, and
 * sub-device ids, share cards and labels are copied into fresh mutable lists. Counters and flags
 * such as cardSort, cardStatus, supportFlag and rebind are converted with toLong to the model's
 * type. The arguments are positional and must follow the DeviceInfo constructor order exactly,
 * since many neighbours share a type and a swap would compile silently.
 */
private fun createDeviceInfo(fbsDeviceInfo: FBSDeviceInfo): DeviceInfo {
    return DeviceInfo(
        fbsDeviceInfo.deviceId ?: "",
        fbsDeviceInfo.deviceName ?: "",
        fbsDeviceInfo.devName ?: "",
        fbsDeviceInfo.deviceType,
        fbsDeviceInfo.familyId ?: "",
        fbsDeviceInfo.ownerId ?: "",
        createDevicePermission(fbsDeviceInfo.permission),
        fbsDeviceInfo.wifiType,
        fbsDeviceInfo.deviceNetType,
        fbsDeviceInfo.bindTime ?: "",
        fbsDeviceInfo.isOnline,
        createDeviceOwnerInfo(fbsDeviceInfo.ownerInfo),
        createSubDeviceIds(fbsDeviceInfo),
        fbsDeviceInfo.parentId,
        fbsDeviceInfo.deviceRole,
        fbsDeviceInfo.deviceRoleType,
        fbsDeviceInfo.apptypeName ?: "",
        fbsDeviceInfo.apptypeCode ?: "",
        fbsDeviceInfo.categoryGrouping ?: "",
        fbsDeviceInfo.barcode ?: "",
        fbsDeviceInfo.bindType,
        fbsDeviceInfo.brand ?: "",
        fbsDeviceInfo.imageAddr1 ?: "",
        fbsDeviceInfo.cardPageImg ?: "",
        fbsDeviceInfo.cardSort.toLong(),
        fbsDeviceInfo.cardStatus.toLong(),
        fbsDeviceInfo.aggregationParentId ?: "",
        fbsDeviceInfo.supportAggregationFlag.toLong(),
        fbsDeviceInfo.deviceAggregateType ?: "",
        fbsDeviceInfo.model ?: "",
        fbsDeviceInfo.prodNo ?: "",
        fbsDeviceInfo.roomName ?: "",
        fbsDeviceInfo.roomId ?: "",
        fbsDeviceInfo.accessType,
        fbsDeviceInfo.configType ?: "",
        fbsDeviceInfo.communicationMode,
        fbsDeviceInfo.deviceFloorId ?: "",
        fbsDeviceInfo.deviceFloorOrderId ?: "",
        fbsDeviceInfo.deviceFloorName ?: "",
        fbsDeviceInfo.apptypeIcon ?: "",
        fbsDeviceInfo.deviceGroupId,
        fbsDeviceInfo.deviceGroupType,
        fbsDeviceInfo.noKeepAlive,
        fbsDeviceInfo.twoGropingName ?: "",
        fbsDeviceInfo.supportFlag.toLong(),
        fbsDeviceInfo.sharedDeviceFlag.toLong(),
        createShareDeviceCardInfoList(fbsDeviceInfo),
        fbsDeviceInfo.attachmentSortCode.toLong(),
        fbsDeviceInfo.deviceShareSupportFlag,
        fbsDeviceInfo.rebind.toLong(),
        fbsDeviceInfo.displayedInHomepage.toLong(),
        fbsDeviceInfo.supportShared,
        createDeviceLabel(fbsDeviceInfo),
        fbsDeviceInfo.seriesType ?: "",
        fbsDeviceInfo.switchKeySplit
    )
}

/**
 * Devices without a deviceInfo table are dropped, so the list can be shorter than devicesLength.
 */
private fun createDevices(deviceList: FBSDeviceList): List<Device> {
    val devices = mutableListOf<Device>()
    for (i in 0 until deviceList.devicesLength) {
        deviceList.devices(i)?.let { device ->
            device.deviceInfo?.let {
                devices.add(Device(createDeviceInfo(it)))
            }
        }
    }
    return devices
}

/**
 * Entries missing a key, a value or the value's deviceInfo are skipped. A repeated key overwrites,
 * so the last entry wins: entries (a, d1) and (a, d2) give a map of size 1 holding d2.
 * mutableMapOf keeps insertion order, and an overwritten key keeps its first position.
 */
private fun createDeviceMap(fbsDeviceMap: FBSDeviceMap): Map<String, Device> {
    val devices = mutableMapOf<String, Device>()
    for (i in 0 until fbsDeviceMap.entriesLength) {
        fbsDeviceMap.entries(i)?.let { entry ->
            entry.key?.let { key ->
                entry.value?.let { device ->
                    device.deviceInfo?.let { deviceInfo ->
                        devices[key] = Device(createDeviceInfo(deviceInfo))
                    }
                }
            }
        }
    }
    return devices
}

/**
 * Null ids are skipped rather than stored as empty strings, so the list can be shorter than
 * subDeviceIdsLength.
 */
private fun createSubDeviceIds(fbsDeviceInfo: FBSDeviceInfo): MutableList<String> {
    val subDeviceIds = mutableListOf<String>()
    for (i in 0 until fbsDeviceInfo.subDeviceIdsLength) {
        fbsDeviceInfo.subDeviceIds(i)?.let { subDeviceIds.add(it) }
    }
    return subDeviceIds
}

/**
 * Same skipping rule as createSubDeviceIds, applied to the label vector.
 */
private fun createDeviceLabel(fbsDeviceInfo: FBSDeviceInfo): MutableList<String> {
    val deviceLabels = mutableListOf<String>()
    for (i in 0 until fbsDeviceInfo.deviceLabelLength) {
        fbsDeviceInfo.deviceLabel(i)?.let { label ->
            deviceLabels.add(label)
        }
    }
    return deviceLabels
}

/**
 * Only familyId is defaulted; cardSort and cardStatus pass through unconverted here, whereas
 * createDeviceInfo converts the device-level cardSort and cardStatus with toLong.
 */
private fun createShareDeviceCardInfoList(fbsDeviceInfo: FBSDeviceInfo): MutableList<ShareDeviceCardInfo> {
    val shareDeviceCards = mutableListOf<ShareDeviceCardInfo>()
    for (i in 0 until fbsDeviceInfo.shareDeviceCardInfoLength) {
        fbsDeviceInfo.shareDeviceCardInfo(i)?.let { shareDeviceCard ->
            shareDeviceCards.add(
                ShareDeviceCardInfo(
                    shareDeviceCard.familyId ?: "",
                    shareDeviceCard.cardSort,
                    shareDeviceCard.cardStatus
                )
            )
        }
    }
    return shareDeviceCards
}

/**
 * firstMember always gets a MemberInfo via createMemberInfoOrDefault, while owner stays null when
 * absent. totalDeviceCount falls back to the string "0" rather than an empty string, and the
 * location is always built by createLocation, even from null.
 */
private fun createFamilyInfo(fbsFamilyInfo: FBSFamilyInfo): FamilyInfo {
    return FamilyInfo(
        fbsFamilyInfo.familyId ?: "",
        fbsFamilyInfo.familyName ?: "",
        fbsFamilyInfo.familyPosition,
        fbsFamilyInfo.createTime ?: "",
        fbsFamilyInfo.appId ?: "",
        createMembers(fbsFamilyInfo),
        createMemberInfoOrDefault(fbsFamilyInfo.firstMember),
        fbsFamilyInfo.owner?.let { createMemberInfo(it) },
        fbsFamilyInfo.ownerId ?: "",
        createFloorInfoList(fbsFamilyInfo),
        fbsFamilyInfo.isDefaultFamily,
        fbsFamilyInfo.locationChangeFlag,
        fbsFamilyInfo.totalDeviceCount ?: "0",
        createLocation(fbsFamilyInfo.familyLocation)
    )
}

/**
 * Families without familyInfo are dropped, so the list can be shorter than familysLength.
 */
private fun createFamilies(vecFamily: FBSFamilyList): List<Family> {
    val families = mutableListOf<Family>()
    for (i in 0 until vecFamily.familysLength) {
        vecFamily.familys(i)?.let { fbsFamilyEntry ->
            fbsFamilyEntry.familyInfo?.let { fbsFamilyInfo ->
                families.add(Family(createFamilyInfo(fbsFamilyInfo)))
            }
        }
    }
    return families
}

/**
 * Same rules as createDeviceMap: incomplete entries are skipped and a repeated key keeps the last
 * family seen, at the key's first position.
 */
private fun createFamilyMap(fbsFamilyMap: FBSFamilyMap): Map<String, Family> {
    val familyMap = mutableMapOf<String, Family>()
    for (i in 0 until fbsFamilyMap.entriesLength) {
        fbsFamilyMap.entries(i)?.let { entry ->
            entry.key?.let { key ->
                entry.value?.let { family ->
                    family.familyInfo?.let { familyInfo ->
                        familyMap[key] = Family(createFamilyInfo(familyInfo))
                    }
                }
            }
        }
    }
    return familyMap
}

/**
 * A null owner gives four empty strings, and a present owner defaults each missing field the same
 * way, so every DeviceOwnerInfo field is a non-null string.
 */
private fun createDeviceOwnerInfo(fbsDeviceOwnerInfo: FBSDeviceOwnerInfo?): DeviceOwnerInfo {
    return if (fbsDeviceOwnerInfo == null) {
        DeviceOwnerInfo("", "", "", "")
    } else {
        DeviceOwnerInfo(
            fbsDeviceOwnerInfo.userId ?: "",
            fbsDeviceOwnerInfo.mobile ?: "",
            fbsDeviceOwnerInfo.userNickName ?: "",
            fbsDeviceOwnerInfo.ucUserId ?: "",
        )
    }
}

/**
 * A missing permission and a missing auth inside a present permission both give all three flags
 * false, and authType defaults to empty. DeviceAuth receives control, set and view in that order.
 */
private fun createDevicePermission(fbsDevicePermission: FBSDevicePermission?): DevicePermission {
    return if (fbsDevicePermission == null) {
        DevicePermission(DeviceAuth(false, false, false), "")
    } else {
        DevicePermission(
            DeviceAuth(
                fbsDevicePermission.auth?.control ?: false,
                fbsDevicePermission.auth?.set ?: false,
                fbsDevicePermission.auth?.view ?: false
            ),
            fbsDevicePermission.authType ?: ""
        )
    }
}

/**
 * Each floor builds its own room list through createRooms. floorLabel, floorLogo, floorPicture and
 * floorCreateTime pass through without a fallback, while the other strings default to empty.
 */
private fun createFloorInfoList(fbsFamilyInfo: FBSFamilyInfo): MutableList<FloorInfo> {
    val floorInfoList = mutableListOf<FloorInfo>()
    for (i in 0 until fbsFamilyInfo.floorInfosLength) {
        fbsFamilyInfo.floorInfos(i)?.let { floorInfo ->
            floorInfoList.add(
                FloorInfo(
                    floorInfo.floorName ?: "",
                    floorInfo.floorId ?: "",
                    floorInfo.floorClass ?: "",
                    floorInfo.floorLabel,
                    floorInfo.floorLogo,
                    floorInfo.floorPicture,
                    floorInfo.floorOrderId ?: "",
                    createRooms(floorInfo),
                    floorInfo.floorCreateTime
                )
            )
        }
    }
    return floorInfoList
}

/**
 * Unlike createFamilyMemberInfo, every non-null member becomes an entry even when its nested
 * memberInfo is absent. The member is passed whole to createMemberInfo, which then fills the
 * MemberInfo with defaults.
 */
private fun createMembers(fbsFamilyInfo: FBSFamilyInfo): MutableList<FamilyMemberInfo> {
    val members = mutableListOf<FamilyMemberInfo>()
    for (i in 0 until fbsFamilyInfo.membersLength) {
        fbsFamilyInfo.members(i)?.let { member ->
            members.add(
                FamilyMemberInfo(
                    member.familyId ?: "",
                    member.joinTime ?: "",
                    member.memberName ?: "",
                    member.memberRole,
                    member.shareDeviceCount.toInt(),
                    createMemberInfo(member),
                    member.memberType.toLong()
                )
            )
        }
    }
    return members
}

/**
 * Rooms reuse createRoom, the same builder tag 10 uses, so room fallbacks stay identical in both
 * paths.
 */
private fun createRooms(fbsFloorInfo: FBSFloorInfo): MutableList<Room> {
    val rooms = mutableListOf<Room>()
    for (i in 0 until fbsFloorInfo.floorRoomsLength) {
        fbsFloorInfo.floorRooms(i)?.let { room ->
            rooms.add(createRoom(room))
        }
    }
    return rooms
}

/**
 * Reads the nested memberInfo through safe calls, so a missing table yields an empty iotUserId, a
 * false isVirtualMember and null for the rest. These are the same values createMemberInfoOrDefault
 * gives for null.
 */
private fun createMemberInfo(fbsFamilyMemberInfo: FBSFamilyMemberInfo): MemberInfo {
    return MemberInfo(
        fbsFamilyMemberInfo.memberInfo?.iotUserId ?: "",
        fbsFamilyMemberInfo.memberInfo?.name,
        fbsFamilyMemberInfo.memberInfo?.userAvatar,
        fbsFamilyMemberInfo.memberInfo?.userMobile,
        fbsFamilyMemberInfo.memberInfo?.ucUserId,
        fbsFamilyMemberInfo.memberInfo?.hostUserId,
        fbsFamilyMemberInfo.memberInfo?.userBirthday,
        fbsFamilyMemberInfo.memberInfo?.isVirtualMember ?: false
    )
}

/**
 * Same mapping as the FBSMemberInfo overload of createMemberInfo, with null replaced by an empty
 * default member so that FamilyInfo always receives a MemberInfo.
 */
private fun createMemberInfoOrDefault(fbsMemberInfo: FBSMemberInfo?): MemberInfo {
    return if (fbsMemberInfo == null) {
        MemberInfo("", null, null, null, null, null, null, false)
    } else {
        MemberInfo(
            fbsMemberInfo.iotUserId ?: "",
            fbsMemberInfo.name,
            fbsMemberInfo.userAvatar,
            fbsMemberInfo.userMobile,
            fbsMemberInfo.ucUserId,
            fbsMemberInfo.hostUserId,
            fbsMemberInfo.userBirthday,
            fbsMemberInfo.isVirtualMember
        )
    }
}

/**
 * Only iotUserId is defaulted. This overload takes a non-null table, so callers must check for
 * absence first, as createFamilyMemberInfo and the owner mapping in createFamilyInfo do.
 */
private fun createMemberInfo(fbsMemberInfo: FBSMemberInfo): MemberInfo {
    return MemberInfo(
        fbsMemberInfo.iotUserId ?: "",
        fbsMemberInfo.name,
        fbsMemberInfo.userAvatar,
        fbsMemberInfo.userMobile,
        fbsMemberInfo.ucUserId,
        fbsMemberInfo.hostUserId,
        fbsMemberInfo.userBirthday,
        fbsMemberInfo.isVirtualMember
    )
}

/**
 * Null gives a Location with all three fields null, and a present table passes longitude, latitude
 * and cityCode through with no defaults substituted.
 */
private fun createLocation(fbsLocation: FBSLocation?): Location {
    return if (fbsLocation == null) {
        Location(null, null, null)
    } else {
        Location(
            fbsLocation.longitude,
            fbsLocation.latitude,
            fbsLocation.cityCode,
        )
    }
}
