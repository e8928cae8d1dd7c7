/*
 * Immutable snapshot of one family: members, owner, floors, location and device count.
 */
package com.galdarix.uhome.uplus.rust.userdomain.model

/**
 * owner, familyPosition and floorInfo may be null; totalDeviceCount is a String.
 */
data class FamilyInfo(
    val familyId: String,
    val familyName: String,
    val familyPosition: String?,
    val createTime: String,
    val appId: String,
    val members: List<FamilyMemberInfo>,
    val firstMember: MemberInfo,
    val owner: MemberInfo?,
    val ownerId: String,
    val floorInfo: List<FloorInfo>?,
    val isDefaultFamily: Boolean,
    val locationChangeFlag: Boolean,
    val totalDeviceCount: String,
    val familyLocation: Location
)
